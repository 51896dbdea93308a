/*
 * Copies a font asset out of the package named by PACKAGE_NAME into FONT_PATH, then records that
 * package's version name under APP_FONT_PATH, whenever a broadcast names that package. onReceive
 * starts a background thread that calls checkSignature first and stops there unless the package
 * has exactly one signer matching the certificate for the current build type. doCopy, using
 * createDir and copyFile, then writes the font, and createVersionFile runs afterwards. Errors are
 * printed or logged and not rethrown, so a failure ends the current step without reaching the
 * broadcast sender.
 */
package com.samsung.android.emojiutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.FileUtils;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps no instance state: every helper is static and works only from its arguments and the class
 * constants.
 */
public class EmojiUpdaterReceiver extends BroadcastReceiver {

    private static final String TAG = EmojiUpdaterReceiver.class.getSimpleName();
    public static final String PACKAGE_NAME = "com.samsung.android.emojiupdater";
    /**
     * Read once, at class load, from a JVM system property with a fallback default. doCopy creates
     * this directory if it is missing.
     */
    private static final String FONT_PATH = System.getProperty("emoji.font.path", "/data/system/emojioverlay");
    private static final String SAMSUNG_EMOJI_FILE = "SamsungColorEmoji.ttf";
    /**
     * Joined to the version file name with no separator, so the value must end in "/", as the
     * default does.
     */
    private static final String APP_FONT_PATH = System.getProperty("emoji.app_font.path", "/data/app_fonts/");
    private static final String SAMSUNG_EMOJI_VERSION_FILE = "em.ver";

    /**
     * At most one of IS_USER_BUILD and IS_ENG_BUILD is true. On any other build type, such as
     * "userdebug", both are false and checkSignature rejects every package.
     */
    static final boolean IS_USER_BUILD = "user".equals(Build.TYPE);

    static final boolean IS_ENG_BUILD = "eng".equals(Build.TYPE);

    static final boolean SHIP_BUILD = "true".equals(SystemProperties.get("ro.product_ship", "false"));

    /**
     * Accepted only when IS_ENG_BUILD. Signature.equals compares it whole against the package's
     * single signer.
     */
    static final Signature SIGNATURE_ENG_RELEASEKEY = new Signature(
            "308204a830820390a003020102020900936eacbe07f201df300d06092a864886f70d0101050500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303232393031333334365a170d3335303731373031333334365a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100d6931904dec60b24b1edc762e0d9d8253e3ecd6ceb1de2ff068ca8e8bca8cd6bd3786ea70aa76ce60ebb0f993559ffd93e77a943e7e83d4b64b8e4fea2d3e656f1e267a81bbfb230b578c20443be4c7218b846f5211586f038a14e89c2be387f8ebecf8fcac3da1ee330c9ea93d0a7c3dc4af350220d50080732e0809717ee6a053359e6a694ec2cb3f284a0a466c87a94d83b31093a67372e2f6412c06e6d42f15818dffe0381cc0cd444da6cddc3b82458194801b32564134fbfde98c9287748dbf5676a540d8154c8bbca07b9e247553311c46b9af76fdeeccc8e69e7c8a2d08e782620943f99727d3c04fe72991d99df9bae38a0b2177fa31d5b6afee91f020103a381fc3081f9301d0603551d0e04160414485900563d272c46ae118605a47419ac09ca8c113081c90603551d230481c13081be8014485900563d272c46ae118605a47419ac09ca8c11a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900936eacbe07f201df300c0603551d13040530030101ff300d06092a864886f70d010105050003820101007aaf968ceb50c441055118d0daabaf015b8a765a27a715a2c2b44f221415ffdace03095abfa42df70708726c2069e5c36eddae0400be29452c084bc27eb6a17eac9dbe182c204eb15311f455d824b656dbe4dc2240912d7586fe88951d01a8feb5ae5a4260535df83431052422468c36e22c2a5ef994d61dd7306ae4c9f6951ba3c12f1d1914ddc61f1a62da2df827f603fea5603b2c540dbd7c019c36bab29a4271c117df523cdbc5f3817a49e0efa60cbd7f74177e7a4f193d43f4220772666e4c4d83e1bd5a86087cf34f2dec21e245ca6c2bb016e683638050d2c430eea7c26a1c49d3760a58ab7f1a82cc938b4831384324bd0401fa12163a50570e684d");

    /**
     * Accepted only when IS_USER_BUILD, and compared the same way as the eng certificate.
     */
    static final Signature SIGNATURE_USER_RELEASEKEY = new Signature(

    "308204d4308203bca003020102020900e5eff0a8f66d92b3300d06092a864886f70d01010505003081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d301e170d3131303632323132323531335a170d3338313130373132323531335a3081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100e9f1edb42423201dce62e68f2159ed8ea766b43a43d348754841b72e9678ce6b03d06d31532d88f2ef2d5ba39a028de0857983cd321f5b7786c2d3699df4c0b40c8d856f147c5dc54b9d1d671d1a51b5c5364da36fc5b0fe825afb513ec7a2db862c48a6046c43c3b71a1e275155f6c30aed2a68326ac327f60160d427cf55b617230907a84edbff21cc256c628a16f15d55d49138cdf2606504e1591196ed0bdc25b7cc4f67b33fb29ec4dbb13dbe6f3467a0871a49e620067755e6f095c3bd84f8b7d1e66a8c6d1e5150f7fa9d95475dc7061a321aaf9c686b09be23ccc59b35011c6823ffd5874d8fa2a1e5d276ee5aa381187e26112c7d5562703b36210b020103a382010b30820107301d0603551d0e041604145b115b23db35655f9f77f78756961006eebe3a9e3081d70603551d230481cf3081cc80145b115b23db35655f9f77f78756961006eebe3a9ea181a8a481a53081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d820900e5eff0a8f66d92b3300c0603551d13040530030101ff300d06092a864886f70d0101050500038201010039c91877eb09c2c84445443673c77a1219c5c02e6552fa2fbad0d736bc5ab6ebaf0375e520fe9799403ecb71659b23afda1475a34ef4b2e1ffcba8d7ff385c21cb6482540bce3837e6234fd4f7dd576d7fcfe9cfa925509f772c494e1569fe44e6fcd4122e483c2caa2c639566dbcfe85ed7818d5431e73154ad453289fb56b607643919cf534fbeefbdc2009c7fcb5f9b1fa97490462363fa4bedc5e0b9d157e448e6d0e7cfa31f1a2faa9378d03c8d1163d3803bc69bf24ec77ce7d559abcaf8d345494abf0e3276f0ebd2aa08e4f4f6f5aaea4bc523d8cc8e2c9200ba551dd3d4e15d5921303ca9333f42f992ddb70c2958e776c12d7e3b7bd74222eb5c7a");

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The data URI carries the package after the scheme, so "package:a.b" yields "a.b".
        final String packageName = intent.getData().getEncodedSchemeSpecificPart();
        Log.i(TAG, "onReceive packageName=" + packageName);
        // Broadcasts for any other package return here without starting a thread.
        if (packageName.equals(PACKAGE_NAME)) {
            // Signature lookup and file copying run off the thread that delivers onReceive. The
            // captured receiver context is used after onReceive returns.
            new Thread() {
                @Override
                public void run() {

                    // Checked before anything is read, so assets of a package that fails the check
                    // are never opened.
                    boolean isValidSignature = checkSignature(context, packageName);
                    if (isValidSignature) {
                        try {
                            // With flags 0 this context's AssetManager reads the target package's
                            // own assets, not this receiver's.
                            Context mContext = context.createPackageContext(
                                    packageName, 0);
                            AssetManager am = mContext.getAssets();

                            InputStream is = am.open(SAMSUNG_EMOJI_FILE);
                            // doCopy closes the stream itself.
                            doCopy(SAMSUNG_EMOJI_FILE, is, FONT_PATH);

                            // Also runs when doCopy returned early because the directory could not
                            // be created. It is skipped only if opening the asset or creating the
                            // package context threw.
                            createVersionFile(context);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Returns true only for a package with exactly one signer equal to the certificate for the
     * running build type. An unknown package, zero or several signers, or a build that is neither
     * user nor eng gives false. For example, a package signed with SIGNATURE_ENG_RELEASEKEY fails
     * on a user build.
     */
    public static boolean checkSignature(Context context, String packageName) {
        boolean isValidSignature = false;

        try {
            PackageInfo pkgInfo = context.getPackageManager().
                    getPackageInfo(packageName,PackageManager.GET_SIGNATURES);

            if(pkgInfo.signatures == null || pkgInfo.signatures.length != 1) {
                isValidSignature = false;
            } else {
                // The build flag is tested before the certificate, so each certificate is accepted
                // only on its own build type.
                if(IS_USER_BUILD && SIGNATURE_USER_RELEASEKEY.equals(pkgInfo.signatures[0])) {
                    Log.d(TAG, "SignatureTest validation success IS_USER_BUILD !!!!!!!");
                    isValidSignature = true;
                } else if(IS_ENG_BUILD && SIGNATURE_ENG_RELEASEKEY.equals(pkgInfo.signatures[0])) {
                    Log.d(TAG, "SignatureTest validation success IS_ENG_BUILD !!!!!!!");
                    isValidSignature = true;
                } else {
                    isValidSignature = false;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isValidSignature = false;
        }

        return isValidSignature;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then flushes. A read returning 0 writes
     * nothing and loops. Neither stream is closed here.
     */
    private static void copyFile(InputStream is, OutputStream os)
            throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) != -1)
            os.write(buffer, 0, count);

        os.flush();

        // Only a FileOutputStream has a descriptor to sync. The sync forces the written font to
        // storage before the method returns.
        if (os instanceof FileOutputStream) {
            FileOutputStream fs = (FileOutputStream) os;
            if (fs.getFD() != null) {
                fs.getFD().sync();
            }
        }
    }

    /**
     * Writes fileName into dirPath, creating the directory when absent, and sets the file to mode
     * 0644. Write and permission errors are printed and swallowed, so callers cannot tell a failed
     * copy from a successful one.
     */
    private static void doCopy(String fileName, InputStream is, String dirPath)
            throws IOException {

        File samsungFontDir = new File(dirPath);
        if (!samsungFontDir.exists()) {
            boolean isDirectoryCreated = createDir(dirPath);
            if (!isDirectoryCreated) {
                Log.i(TAG, "Failed to create directory");
                return;
            }
        }

        File fileToBeCopied = null;
        // Adds "/" itself, so dirPath need not end with a separator.
        fileToBeCopied = new File(dirPath + "/" + fileName);
        Log.i(TAG, "doCopy... File = " + dirPath + "/" + fileName);

        try {
            // Truncates any existing file, so a new copy replaces the previous font.
            OutputStream os = new FileOutputStream(fileToBeCopied);
            copyFile(is, os);

            // Mode 0644 lets the owner read and write and everyone else read. Passing -1 for uid
            // and gid leaves ownership unchanged.
            FileUtils.setPermissions(fileToBeCopied,
                    0644,
                    -1,
                    -1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream whether the copy succeeded or was caught above.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Uses mkdir, not mkdirs, so the parent must already exist. Returns false both on failure and
     * when the directory already exists, which is why doCopy checks existence first. A new
     * directory gets mode 0745: owner rwx, group r, others rx.
     */
    public static boolean createDir(String path) {
        Log.i(TAG, "createDir path=" + path);
        boolean isDirectoryCreated = false;
        File fontFileDir = new File(path);
        if (!fontFileDir.exists()) {
            isDirectoryCreated = fontFileDir.mkdir();
        }

        if (isDirectoryCreated) {
            FileUtils.setPermissions(fontFileDir, 0745, -1, -1);
        }
        return isDirectoryCreated;
    }

    /**
     * Replaces the version file's contents with a single "emojiVersion=" line. It never creates
     * APP_FONT_PATH; if that directory is absent it does nothing.
     */
    private static void createVersionFile(Context context) {

        File emojiFontDir = new File(APP_FONT_PATH);
        if (!emojiFontDir.exists()) {
            return;
        }

        File verFile = new File(APP_FONT_PATH + SAMSUNG_EMOJI_VERSION_FILE);
        verFile.setExecutable(true, /*ownerOnly*/false);
        verFile.setReadable(true, /*ownerOnly*/false);
        verFile.setWritable(true, /*ownerOnly*/false);

        String emojiVersion = "0.0.0.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            // The writer creates or truncates the file before the version lookup. If PACKAGE_NAME
            // is not found, the file is left empty.
            BufferedWriter writer = new BufferedWriter(new FileWriter(verFile));
            emojiVersion = packageManager.getPackageInfo(PACKAGE_NAME, 0).versionName;
            Log.d(TAG, "Version found in emoji version file == " + emojiVersion);

            // A version name of "1.2.3" produces exactly "emojiVersion=1.2.3", with no trailing
            // newline.
            writer.write("emojiVersion=" + emojiVersion);
            writer.close();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
