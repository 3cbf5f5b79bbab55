/*
 * Detects the running operating system from the lowercased "os.name" property and builds per-user
 * application-data paths from it. Every check goes through OsType.detect, which scans the
 * constants in declaration order and returns the first whose keyword appears in the name, so WIN
 * is tried before MAC and UNIX.
 */
package app.audio.codec;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class OsUtils {
    private static final String osName = System.getProperty("os.name").toLowerCase();

    public static String getNormalizedOsName(){
        // Only the exact name "windows 10" is rewritten to "windows 8.1"; every other name is
        // returned lowercased as read.
        if(isWindows() && osName.equals("windows 10"))
            return "windows 8.1";
        return osName;
    }

    public static OsType getCurrentOs(){
        return OsType.detect(osName);
    }

    public static boolean isWindows(){
        return OsType.detect(osName) == OsType.WIN;
    }

    public static boolean isMac(){
        return OsType.detect(osName) == OsType.MAC;
    }

    public enum OsType {
        WIN("win"),
        MAC("mac"),
        UNIX("nix" ,"nux", "aix"),
        SUNOS("sunos"),
        NONE("None");

        private final String[] keywords;
        OsType(String ... keys){
            keywords = keys;
        }

        public List<String> getKeys(){
            return Arrays.asList(keywords);
        }

        /**
         * Example: "linux" contains "nux" and gives UNIX; a name holding no keyword falls through
         * to NONE.
         */
        public static OsType detect( String osName ){
            for (OsType value : OsType.values()) {
                List<String> keyList = value.getKeys();
                for(String key : keyList){
                    if(osName.contains(key))
                        return value;
                }
            }
            return NONE;
        }
    }

    /**
     * Windows uses the APPDATA variable and Mac uses ~/Library/Application Support; any other
     * system gets the bare file name.
     */
    public static String getAppDataPath(String appName, String fileName) {
        if(OsUtils.isWindows()){
            return System.getenv("APPDATA") + File.separator + appName + File.separator + fileName;
        }else if(OsUtils.isMac()){
            return System.getProperty("user.home") + File.separator + "Library" +
                    File.separator + "Application Support" + File.separator + appName + File.separator + fileName;
        }

        return fileName;
    }
}
