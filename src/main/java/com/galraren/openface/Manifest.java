package com.galraren.openface;

public final class Manifest {
    public  static final class permission {
        /**
         * The prefix is com.galraren.openface, not the com.melsaro.openface package.
         */
        public static final String C2D_MESSAGE="com.galraren.openface.permission.C2D_MESSAGE";
    }
}
