/*
 * Holds login results: a user info wrapper with code, message, user model and token, plus a
 * top-level token, user name, menus and element id array; all fields are public.
 */
package com.pelmevia.kfgj.bean;

public class LoginBean {

    public UserInfo userInfo;
    public String token;
    public String userName;
    public Menus menus;
    public String[] elementIds;

    public static class UserInfo {
        public String code;
        public String msg;
        public User model;
        public String token;
    }

    /**
     * Menus declares no fields, so it carries no data.
     */
    public static class Menus {

    }

    public static class User {
        public String id;
        public String p_name;
        public String disease_id;
        public String hospital_name;
        public String ring_letter_pass;
        public String ring_letter_name;
        public String j_push_tags;
        public String j_push_alias;
        public String zxfc_flag;
    }
}
