/*
 * Holds a profile response: an error string and the user's profile details in a nested class.
 * Neither class has setters or constructors, so the package-private fields are filled by code in
 * this package or by reflection.
 */
package com.brimeria.model;

public class ProfileModel {

    String error;
    ProfileDetailModel result;

    public String getError() {
        return error;
    }

    public ProfileDetailModel getResult() {
        return result;
    }

    public static class ProfileDetailModel {

        String userImage;
        String email;
        String fName;
        String lName;
        /**
         * Gender is a plain int; nothing here maps its values.
         */
        int gender;
        /**
         * The birth date stays a String; nothing here parses it.
         */
        String birthDate;
        String mobile;

        public String getUserImage() {
            return userImage;
        }

        public String getEmail() {
            return email;
        }

        public String getfName() {
            return fName;
        }

        public String getlName() {
            return lName;
        }

        public int getGender() {
            return gender;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
