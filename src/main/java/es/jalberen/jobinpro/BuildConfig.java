package es.jalberen.jobinpro;

public final class BuildConfig {
   public static final String APPLICATION_ID = "es.jalberen.jobinpro";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final int VERSION_CODE = 148;
   public static final String VERSION_NAME = "5.3.3";
}
