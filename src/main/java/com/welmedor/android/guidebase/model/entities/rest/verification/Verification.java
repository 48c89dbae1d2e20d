/*
 * Holds a verification record: a type string, integer verified and level codes, a grant, per-item
 * sections such as identity, name, address and email, a pending flag, an OptionalStatus, and
 * submit and update times that Gson maps by name. Getters convert the raw type into a UserType and
 * the two codes into VerificationState. The other sections come back as stored and may be null.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Verification extends BaseModel {

    private String type;
    /**
     * Raw code read by getVerified: 1 means verified, 2 means pending, and any other value means
     * not verified.
     */
    private int verified;
    private int level;
    private String grant;
    private Identity identity;
    private Name name;
    private Nationality nationality;
    private Address address;
    private Birthday birthday;
    private Occupation occupation;
    private Income income;
    private Email email;
    private Certificate certificate;
    private boolean pending;

    private OptionalStatus optional;

    @SerializedName("submit_time")
    private Long submitTime;

    @SerializedName("update_time")
    private Long updateTime;

    public UserType getType() {
        // Upper-cases the type with the English locale so the result does not depend on the device
        // locale, then looks up the UserType constant of that name. A stored "none" becomes NONE.
        // A null type gives UserType.NONE, while a string that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return type != null ? UserType.valueOf(type.toUpperCase(Locale.ENGLISH)) : UserType.NONE;
    }

    public VerificationState getVerified() {
        VerificationState verifiedState;
        // Maps 1 to VERIFIED, 2 to PENDING, and 0, negatives or any other number to NOT_VERIFIED.
        // NONE is never returned.
        switch (verified) {
            case 1:
                verifiedState = VerificationState.VERIFIED;
                break;
            case 2:
                verifiedState = VerificationState.PENDING;
                break;
            default:
                verifiedState = VerificationState.NOT_VERIFIED;
                break;
        }
        return verifiedState;
    }

    public VerificationState getLevel() {
        VerificationState levelState;
        // Applies the same mapping as getVerified to level, so a level of 2 yields PENDING and a
        // level of 5 yields NOT_VERIFIED.
        switch (level) {
            case 1:
                levelState = VerificationState.VERIFIED;
                break;
            case 2:
                levelState = VerificationState.PENDING;
                break;
            default:
                levelState = VerificationState.NOT_VERIFIED;
                break;
        }
        return levelState;
    }

    public void setLevel(int level) {
        // Stores the raw code. getLevel maps it later, so any value other than 1 or 2 reads back
        // as NOT_VERIFIED.
        this.level = level;
    }

    public String getGrant() {
        return grant;
    }

    public Identity getIdentity() {
        return identity;
    }

    public Name getName() {
        return name;
    }

    public Nationality getNationality() {
        return nationality;
    }


    public Address getAddress() {
        return address;
    }

    public Birthday getBirthday() {
        return birthday;
    }

    public Occupation getOccupation() {
        return occupation;
    }

    public Income getIncome() {
        return income;
    }

    public Email getEmail() {
        return email;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean hasDifferenceInVerifiedData() {
        // Uses the same test as OptionalStatus, applied to the top-level times: true only when
        // both exist and the update time is strictly later.
        return updateTime != null && submitTime != null && updateTime > submitTime;
    }

    public OptionalStatus getOptional() {
        return optional;
    }

    @Override
    public String toString() {
        // Leaves out pending, optional and both times, so these fields never appear in the printed
        // text.
        return "Verification{" +
                "type='" + type + '\'' +
                ", verified=" + verified +
                ", level=" + level +
                ", grant='" + grant + '\'' +
                ", identity=" + identity +
                ", name=" + name +
                ", nationality=" + nationality +
                ", address=" + address +
                ", birthday=" + birthday +
                ", occupation=" + occupation +
                ", income=" + income +
                ", email=" + email +
                ", certificate=" + certificate +
                '}';
    }

}
