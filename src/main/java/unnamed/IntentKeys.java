/*
 * Extra key that carries a VersionConfig into UpdateActivity. Sender and reader must use this same
 * constant.
 */
package unnamed;

public class IntentKeys {
    public static final String EXTRA_VERSION_CONFIG = "extra_version_config";
}
