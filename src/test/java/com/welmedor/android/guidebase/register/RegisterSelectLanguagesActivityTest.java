/*
 * Tests the language picker. Its launch flag is false for the native single choice and true for
 * the "others" multiple choice, both with "English" as the default. pick is a reusable helper. It
 * filters by each name, taps the first row containing it, and then presses Done only if the taps
 * have not already finished the screen. One helper therefore serves both modes. The checks cover
 * filtering, which codes come back under which result key, and that neither the Done button nor
 * the keyboard's Done closes the picker too early.
 */
package com.welmedor.android.guidebase.register;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;
import com.welmedor.android.guidebase.register.activity.RegisterSelectLanguagesActivity;
import com.welmedor.android.guidebase.register.fragment.RegisterThirdStepFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterSelectLanguagesActivityTest {

    /** Runs the picker from the caller's Intent: searches and taps each language, then Done with the last search still typed; returns the result. */
    public static Intent pick(Intent launch, String... languages) {
        // Built from the caller's Intent, so single or multiple mode follows whatever that Intent
        // asked for.
        Activity picker = Robolectric.buildActivity(RegisterSelectLanguagesActivity.class, launch).setup().get();
        EditText search = (EditText) picker.findViewById(R.id.content_search);
        ShadowListView list = shadowOf((ListView) picker.findViewById(R.id.adapter_view));
        for (String language : languages) {
            search.setText(language);
            // Advances the main looper by 100 ms so work posted after the text change runs before
            // the tap.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // In single mode this tap can finish the picker; in multiple mode it toggles the row.
            list.clickFirstItemContainingText(language);
        }
        // Skips the Done button when a tap has already closed the screen.
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.ok).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void filteredSingleChoiceReturnsNativeLanguage() {
        // Single choice, so one tap is expected to return the result.
        Intent launch = RegisterSelectLanguagesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), false, "Native", "English", null);
        Activity picker = Robolectric.buildActivity(RegisterSelectLanguagesActivity.class, launch).setup().get();
        ((EditText) picker.findViewById(R.id.content_search)).setText("ger");
        // Typing "ger" leaves exactly one row in the list.
        assertEquals(1, ((ListView) picker.findViewById(R.id.adapter_view)).getAdapter().getCount());

        // pick builds a fresh picker; the one above served only the filter check.
        Intent result = pick(launch, "German");
        LanguageWrapper german = (LanguageWrapper) result.getSerializableExtra(RegisterThirdStepFragment.KEY_NATIVE_LANGUAGE_RESULT);
        assertEquals("de", german.getShortName());
    }

    @Test
    public void multipleChoiceReturnsOthersWithDefaultLocked() {
        Intent launch = RegisterSelectLanguagesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), true, "Others", "English", null);
        Activity picker = Robolectric.buildActivity(RegisterSelectLanguagesActivity.class, launch).setup().get();
        // Done starts disabled, so nothing can be returned before a choice is made.
        assertFalse(picker.findViewById(R.id.ok).isEnabled());

        // English is the default; it is tapped along with French and Italian.
        Intent result = pick(launch, "French", "English", "Italian");
        List<String> codes = new ArrayList<>();
        for (Object language : ((ListWrapper<?>) result.getSerializableExtra(RegisterThirdStepFragment.KEY_OTHER_LANGUAGES_RESULT)).getData()) {
            codes.add(((LanguageWrapper) language).getShortName());
        }
        // Only "fr" and "it" come back, in tap order; the tapped default English is left out.
        assertEquals(java.util.Arrays.asList("fr", "it"), codes);
    }

    @Test
    public void keyboardDoneClosesOnlyWhereDoneCould() {
        // Keyboard Done with filter text typed but no row tapped must leave the single picker
        // open.
        Intent single = RegisterSelectLanguagesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), false, "Native", "English", null);
        Activity picker = Robolectric.buildActivity(RegisterSelectLanguagesActivity.class, single).setup().get();
        EditText search = (EditText) picker.findViewById(R.id.content_search);
        search.setText("ger");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(picker.isFinishing());

        Intent multiple = RegisterSelectLanguagesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), true, "Others", "English", null);
        // In multiple mode with nothing picked, keyboard Done must not close the screen, which
        // matches the disabled Done button.
        picker = Robolectric.buildActivity(RegisterSelectLanguagesActivity.class, multiple).setup().get();
        ((EditText) picker.findViewById(R.id.content_search)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(picker.isFinishing());
    }
}
