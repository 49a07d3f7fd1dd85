/*
 * Wraps one profile Data object; MoreFragment subscribes to it to refresh the name and picture.
 */
package com.norrador.ggtalk.more.busmodel;

import com.norrador.ggtalk.more.entity.profile.Data;

public class ProfileEditBus {

    private Data profile;

    public Data getProfile() {
        return profile;
    }

    public void setProfile(Data profile) {
        this.profile = profile;
    }

}
