/*
 * Gson model for a list of referred contacts. Each ReferralUserDataItem holds a name, a phone
 * number and two profile picture URLs, one of them a thumbnail.
 */
package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferralContacts {
    @SerializedName("referral_user_data")
    private List<ReferralUserDataItem> referralUserData;

    public void setReferralUserData(List<ReferralUserDataItem> referralUserData) {
        this.referralUserData = referralUserData;
    }

    /**
     * Returns null, not an empty list, when the response has no referral_user_data key.
     */
    public List<ReferralUserDataItem> getReferralUserData() {
        return referralUserData;
    }

    @Override
    public String toString() {
        return
                "ReferralContacts{" +
                        "referral_user_data = '" + referralUserData + '\'' +
                        "}";
    }

    public class ReferralUserDataItem {

        /**
         * The thumbnail and the full picture are separate strings, and either may be missing
         * independently of the other.
         */
        @SerializedName("profile_picture_thumb")
        private String profilePictureThumb;

        @SerializedName("phone")
        private String phone;

        @SerializedName("name")
        private String name;

        @SerializedName("profile_picture")
        private String profilePicture;

        public void setProfilePictureThumb(String profilePictureThumb) {
            this.profilePictureThumb = profilePictureThumb;
        }

        public String getProfilePictureThumb() {
            return profilePictureThumb;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setProfilePicture(String profilePicture) {
            this.profilePicture = profilePicture;
        }

        public String getProfilePicture() {
            return profilePicture;
        }

        @Override
        public String toString() {
            return
                    "ReferralUserDataItem{" +
                            "profile_picture_thumb = '" + profilePictureThumb + '\'' +
                            ",phone = '" + phone + '\'' +
                            ",name = '" + name + '\'' +
                            ",profile_picture = '" + profilePicture + '\'' +
                            "}";
        }
    }
}
