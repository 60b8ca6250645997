/*
 * Carries what a successful login returns: an access token string and an isNew flag. The
 * underscore in access_token is kept in its accessor names as well.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;

/**
 * 登录成功返回的access_token
 */

public class LoginResult implements Serializable{
    private String access_token ;
    private boolean isNew ;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
