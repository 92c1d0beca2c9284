/*
 * Carries the user fields returned at login and sent back when the profile is edited, each as a
 * plain unchecked string. Only userid, nickname, userPic and signature have setters, so username
 * and phone can only be read here.
 */
package com.elvetor.boxundriver.model.entity;

/**
 * 登录返回的用户信息，也用于提交资料修改。
 */
public class User {
    private String userid;
    private String username;
    private String nickname;
    private String userPic;
    private String signature;
    private String phone;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }
}
