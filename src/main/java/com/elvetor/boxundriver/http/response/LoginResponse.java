package com.elvetor.boxundriver.http.response;

import com.elvetor.boxundriver.model.entity.Role;
import com.elvetor.boxundriver.model.entity.User;

import java.util.List;

/**
 * Answer of the SMS-code login: the BX envelope plus the session token, the driver roles, the
 * bound licence and the user.
 */
public class LoginResponse extends BXResponse {

    private String token;
    private List<Role> roles;
    private String carNumber;
    private User userinfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public User getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(User userinfo) {
        this.userinfo = userinfo;
    }
}
