/*
 * Holds the login token and the current user for the whole process. The token is cached in mToken,
 * and isLogin and getToken fill it lazily from PrivatePreferences, so it survives restarts. logout
 * clears both copies of the token, then notifies EventBus listeners and unbinds the push alias.
 * The user entity lives only in memory: setUser or createUser set it, and the status checks read
 * it.
 */
package com.renletec.pos.app;

import com.renletec.pos.constants.EventTags;
import com.renletec.pos.entity.UserEntity;
import com.renletec.pos.preferences.PrivatePreferences;
import com.renletec.pos.utils.StringUtils;
import com.igexin.sdk.PushManager;

import org.simple.eventbus.EventBus;

public class AuthContext {

    private AuthContext() {

    }

    public String mToken = "";

    private UserEntity mUserEntity;

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and only once.
     */
    public static AuthContext getInstance() {
        return AuthContextCreator._THIS;
    }

    public boolean isAuth() {
        return false;
    }

    /**
     * Returns true as soon as either the cached token or the stored token is non-empty, and caches
     * the stored one.
     */
    public boolean isLogin() {
        if (StringUtils.isNullOrEmpty(mToken)) {
            String token = PrivatePreferences.getUserToken(IMApplication.getAPPContext());
            if (!StringUtils.isNullOrEmpty(token)) {
                mToken = token;
            } else {
                return false;
            }
        }
        return true;
    }

    public String getToken() {
        String token = "";
        if (StringUtils.isNullOrEmpty(mToken)) {
            token = PrivatePreferences.getUserToken(IMApplication.getAPPContext());
            if (!StringUtils.isNullOrEmpty(token)) {
                mToken = token;
            }
        }
        token = mToken;
        return token;
    }

    /**
     * The token is cleared in memory and in storage before the LOGOUT post, so subscribers that
     * call isLogin get false.
     */
    public void logout() {
        mToken = "";
        PrivatePreferences.setUserToken(IMApplication.getAPPContext(), "");
        EventBus.getDefault().post(new Object(), EventTags.LOGOUT);
        PushManager.getInstance().unBindAlias(IMApplication.getAPPContext(),
                PrivatePreferences.getUserNickname(IMApplication.getAPPContext()), false);
    }

    public void setUser(UserEntity userEntity) {
        mUserEntity = userEntity;
    }

    public UserEntity getUserEntity() {
        return mUserEntity;
    }

    public void createUser(String username, int type) {
        UserEntity userEntity = new UserEntity();
        userEntity.setUsername(username);
        userEntity.setType(type);
        setUser(userEntity);
    }

    /**
     * Returns false when no user has been set.
     */
    public boolean isUserOnWorking() {
        if (mUserEntity != null) {
            return mUserEntity.getWorkStatus() == 1;
        }
        return false;
    }

    public boolean isChecker() {
        return mUserEntity != null && mUserEntity.getType() == 2;
    }

    private static class AuthContextCreator {
        public static AuthContext _THIS = new AuthContext();
    }
}
