package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The copyright record of a cloud file: who claimed it.
 */
public class CloudCopyRightResponse extends CloudBaseResponse {

    private CopyRight data;

    public CopyRight getData() {
        return data;
    }

    public static class CopyRight implements Parcelable {

        private String objectid;
        private String puid;
        private String intro;
        private UserInfo userInfo;

        /**
         * Reads must follow writeToParcel field for field; a parcel stores no names, so swapping
         * two reads silently mixes up the values.
         */
        protected CopyRight(Parcel in) {
            objectid = in.readString();
            puid = in.readString();
            intro = in.readString();
            // A flag of 1 means a UserInfo follows as four strings; 0 leaves userInfo null.
            if (in.readInt() == 1) {
                userInfo = new UserInfo();
                userInfo.realname = in.readString();
                userInfo.photo = in.readString();
                userInfo.schoolname = in.readString();
                userInfo.puid = in.readString();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(objectid);
            dest.writeString(puid);
            dest.writeString(intro);
            // The flag keeps a null userInfo distinct from a UserInfo whose fields are all null.
            dest.writeInt(userInfo != null ? 1 : 0);
            if (userInfo != null) {
                dest.writeString(userInfo.realname);
                dest.writeString(userInfo.photo);
                dest.writeString(userInfo.schoolname);
                dest.writeString(userInfo.puid);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR by name to rebuild instances from a parcel.
         */
        public static final Creator<CopyRight> CREATOR = new Creator<CopyRight>() {
            @Override
            public CopyRight createFromParcel(Parcel in) {
                return new CopyRight(in);
            }

            @Override
            public CopyRight[] newArray(int size) {
                return new CopyRight[size];
            }
        };

        public String getObjectid() {
            return objectid;
        }

        public String getPuid() {
            return puid;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public static class UserInfo {
            private String realname;
            private String photo;
            private String schoolname;
            private String puid;

            public String getRealname() {
                return realname;
            }

            public String getPhoto() {
                return photo;
            }

            public String getSchoolname() {
                return schoolname;
            }

            public String getPuid() {
                return puid;
            }
        }
    }
}
