package com.welmedor.android.guidebase;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import com.welmedor.android.guidebase.register.activity.*;
import com.welmedor.android.guidebase.login.activity.*;
import com.welmedor.android.guidebase.welcome.activity.*;

@RunWith(RobolectricTestRunner.class)
public class EntrySmokeTmp {
    @Test
    public void register() {
        RegisterUserActivity a = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        a.findViewById(R.id.register_explorer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.viewpager).measure(1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        Button next = (Button) a.findViewById(R.id.next);
        System.out.println("next has listener: " + next.hasOnClickListeners());
        ((EditText) a.findViewById(R.id.content_email)).setText("a@b.com");
        ((EditText) a.findViewById(R.id.content_password)).setText("secret1");
        System.out.println("next has listener after typing: " + next.hasOnClickListeners());
        a.onNextBtnClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page " + ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem() + " next listener " + next.hasOnClickListeners());
    }
    @Test
    public void others() {
        Robolectric.buildActivity(LoginUserActivity.class).setup();
        Robolectric.buildActivity(LoginEmailWarningActivity.class).setup();
        Robolectric.buildActivity(WelcomeUserActivity.class).setup();
        Intent i = RegisterSelectLanguagesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), true, "t", "English", null);
        RegisterSelectLanguagesActivity l = Robolectric.buildActivity(RegisterSelectLanguagesActivity.class, i).setup().get();
        System.out.println("languages: " + ((ListView) l.findViewById(R.id.adapter_view)).getAdapter().getCount());
        Intent c = RegisterSelectCountriesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "t", false);
        Robolectric.buildActivity(RegisterSelectCountriesActivity.class, c).setup();
    }
}
