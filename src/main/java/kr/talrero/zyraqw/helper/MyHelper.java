/*
 * Holds the app's remote ad, layout and link settings in static fields, fills them from a server
 * response, and wraps decryption and encrypted caching of text. getSvr decrypts the request
 * address with the package name as password and runs RequestTask off the main thread. When the
 * task finishes, it copies the "item" array of name/value pairs into the fields and reports the
 * outcome through the calling activity's RequestTaskListener. Callers then read settings through
 * the getters, and the URL getters decrypt their stored text on each call. Interstitial pacing is
 * shared between setIntersRand, setIntersCount and isShowInters, which pick a threshold, count
 * events and hand out a one-shot flag.
 */
package kr.talrero.zyraqw.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.talrero.zyraqw.util.FileUtils;
import kr.talrero.zyraqw.util.JSONParser;
import kr.talrero.zyraqw.util.MyCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelper {

    public static final String FB_TEST_DEVICE = "X";
    /**
     * Network codes 1, 2 and 3; getRandShow returns one of these, or 0 when fewer than two
     * networks have interstitials enabled.
     */
    public static final int ADM = 1;
    public static final int FB = 2;
    public static final int STAP = 3;
    /**
     * Banner position codes; each network's position setter maps "top" and "bottom" to its own
     * pair, so a stored position also tells which network it came from.
     */
    public static final int ADM_TOP = 2;
    public static final int ADM_BOTTOM = 1;
    public static final int STAP_TOP = 4;
    public static final int STAP_BOTTOM = 3;
    public static final int FB_TOP = 6;
    public static final int FB_BOTTOM = 5;
    /**
     * These native exit codes share their values with ADM, FB and STAP.
     */
    public static final int ADM_NAT_EXIT = 1;
    public static final int FB_NAT_EXIT = 2;
    public static final int STAP_NAT_EXIT = 3;
    /**
     * Passed as the second argument to JSONParser.getJSONObject in RequestTask.doInBackground; it
     * is always null.
     */
    private static final String mAgent = null;
    private static boolean mCache = true;
    private static int screenW;
    private static int screenH;
    private static int m10dp;
    private static String idAdmInters = "";
    private static String idAdmBanner = "";
    private static String idAdmNative = "";
    private static String idAdmNativeExit = "";
    private static boolean adm_in;
    private static boolean adm_bnr;
    /**
     * Stays 0 until an adm_bnr_pos value of "top" or "bottom" arrives; any other value leaves the
     * previous position in place.
     */
    private static int admBnrPos = 0;
    private static boolean adm_int;
    private static boolean adm_out;
    private static boolean adm_native;
    private static int admNativePerItem = 0;
    private static String idStapp = "";
    private static boolean startappOn;
    private static boolean stap_in;
    private static boolean stap_bnr;
    private static int stapBnrPos = 0;
    private static boolean stap_int;
    private static boolean stap_out;
    private static boolean stap_native;
    /**
     * Defaults to a single 0 until stapp_native_pos arrives, and each later value replaces the
     * whole array rather than merging with it.
     */
    private static int[] stapNatPos = {0};
    private static int stapNativePerItem = 0;
    private static String idFbBanner = "";
    private static String idFbNative = "";
    private static String idFbNativeExit = "";
    private static String idFbInters = "";
    private static boolean fb_in;
    private static boolean fb_bnr;
    private static int fbBnrPos = 0;
    private static boolean fb_int;
    private static boolean fb_out;
    private static boolean fb_native_more;
    private static int[] fbNatMorePos = {0};
    private static int fbNativeMorePerItem = 0;
    private static boolean fb_native_home;
    private static int fbNativeHomePerItem = 0;
    /**
     * Set from the "native_exit" item as a plain integer; no range check is made here.
     */
    private static int nativeExit = 0;
    /**
     * intersCount counts events since the last trigger, and intersRand is the current threshold; a
     * threshold of 0 stops counting altogether.
     */
    private static int intersCount = 0;
    private static int intersRand = 0;
    private static boolean inters_set_random;
    /**
     * Bounds for picking intersRand, both 0 when random_inters_value is "0".
     */
    private static int interMin;
    private static int interMax;
    private static boolean isList = false;
    private static boolean isGrid = false;
    private static boolean isMore = false;
    /**
     * Hold the response values as received; getHome1, getHome2, getMore and getPolicy decrypt them
     * on each call with the password the caller supplies.
     */
    private static String url1;
    private static String url2;
    private static String url3;
    private static String url4;
    private static String mail;
    public static boolean isCache() {
        return mCache;
    }
    public static boolean isIntersRandom() {
        return inters_set_random;
    }
    /**
     * One-shot flag raised by setIntersCount when the threshold is reached and cleared by the
     * first isShowInters call that sees it.
     */
    private static boolean showInters;
    /**
     * Static, so a new getSvr call replaces it; a running task reports to whichever listener is
     * current when it finishes.
     */
    private static RequestTaskListener mListener;

    /**
     * The task calls this with true and a null message on success, or with false and a user-facing
     * message on failure.
     */
    public interface RequestTaskListener {
        void onReqComplete(boolean status, String message);
    }

    //get inters random
    private static void setIntersRandomValue(String val) {
        // Accepts either "0" to disable, "min-max", for example "3-6" giving interMin 3 and
        // interMax 6, or a single number n as n-n. Any other shape throws NumberFormatException
        // when parsed, which the caller reports as a failed request.
        if (val.equals("0")) {
            interMin = 0;
            interMax = 0;
        } else {
            String[] a = val.split("-");
            interMin = Integer.parseInt(a[0]);
            interMax = Integer.parseInt(a[a.length - 1]);
        }
    }
    /**
     * Returns 0 when pacing is disabled, otherwise a value from randomNum, inclusive at both ends;
     * with a range of "3-6" it returns 3, 4, 5 or 6.
     */
    public static int getIntersRandomValue() {
        return ((interMin == 0 && interMax == 0) ? 0 : randomNum(interMin, interMax));
    }

    //get native exit
    public static int getNativeExit() {
        return nativeExit;
    }

    //get admob
    public static String getAdmIntersId() {
        return idAdmInters;
    }
    public static String getAdmBannerId() {
        return idAdmBanner;
    }
    public static String getAdmNativeId() {
        return idAdmNative;
    }
    public static String getAdmNativeExitId() {
        return idAdmNativeExit;
    }
    public static boolean getAdm_in() {
        return adm_in;
    }
    public static void setAdm_in(boolean val) {
        adm_in = val;
    }
    public static boolean getAdm_bnr() {
        return adm_bnr;
    }
    public static void setAdm_bnr(boolean val) {
        adm_bnr = val;
    }
    public static int getAdmBnrPos() {
        return admBnrPos;
    }
    /**
     * Trims and ignores case, so " Top " gives ADM_TOP (2); the STAP and FB versions below follow
     * the same rule with their own constants.
     */
    private static void setAdmBnrPos(String val) {
        if (val.trim().equalsIgnoreCase("bottom"))
            admBnrPos = ADM_BOTTOM;
        else if (val.trim().equalsIgnoreCase("top"))
            admBnrPos = ADM_TOP;
    }
    public static boolean getAdm_int() {
        return adm_int;
    }
    public static void setAdm_int(boolean val) {
        adm_int = val;
    }
    public static boolean getAdm_out() {
        return adm_out;
    }
    public static void setAdm_out(boolean val) {
        adm_out = val;
    }
    public static boolean getAdmNative() {
        return adm_native;
    }
    public static void setAdmNative(boolean val) {
        adm_native = val;
    }
    public static int getAdmNativePerItem() {
        return admNativePerItem;
    }

    //get startapp
    public static String getStapId() {
        return idStapp;
    }
    public static boolean getStartappOn() {
        return startappOn;
    }
    public static void setStartappOn(boolean val) {
        startappOn = val;
    }
    public static boolean getStap_in() {
        return stap_in;
    }
    public static void setStap_in(boolean val) {
        stap_in = val;
    }
    public static boolean getStap_bnr() {
        return stap_bnr;
    }
    public static void setStap_bnr(boolean val) {
        stap_bnr = val;
    }
    public static int getStapBnrPos() {
        return stapBnrPos;
    }
    private static void setStapBnrPos(String val) {
        if (val.trim().equalsIgnoreCase("bottom"))
            stapBnrPos = STAP_BOTTOM;
        else if (val.trim().equalsIgnoreCase("top"))
            stapBnrPos = STAP_TOP;
    }
    public static boolean getStap_int() {
        return stap_int;
    }
    public static void setStap_int(boolean val) {
        stap_int = val;
    }
    public static boolean getStap_out() {
        return stap_out;
    }
    public static void setStap_out(boolean val) {
        stap_out = val;
    }
    public static boolean getStap_native() {
        return stap_native;
    }
    public static void setStap_native(boolean val) {
        stap_native = val;
    }
    public static int[] getStapNatPos() {
        return stapNatPos;
    }
    private static void setStapNatPos(String val) {
        // Parses a list such as "1, 4,7" into {1,4,7}. A piece that is not a number throws
        // NumberFormatException, which the caller reports as a failed request.
        String pos[] = val.trim().split(",");
        int[] num = new int[pos.length];
        for (int i = 0; i < pos.length; i++) {
            num[i] = Integer.parseInt(pos[i].trim());
        }
        stapNatPos = num;
    }
    public static int getStapNatItem() {
        return stapNativePerItem;
    }

    //get facebook
    public static String getFbIntersId() {
        return idFbInters;
    }
    public static String getFbBannerId() {
        return idFbBanner;
    }
    public static String getFbNativeId() {
        return idFbNative;
    }
    public static String getFbNativeExitId() {
        return idFbNativeExit;
    }
    public static boolean getFb_in() {
        return fb_in;
    }
    public static void setFb_in(boolean val) {
        fb_in = val;
    }
    public static boolean getFb_bnr() {
        return fb_bnr;
    }
    public static void setFb_bnr(boolean val) {
        fb_bnr = val;
    }
    public static int getFbBnrPos() {
        return fbBnrPos;
    }
    private static void setFbBnrPos(String val) {
        if (val.trim().equalsIgnoreCase("bottom"))
            fbBnrPos = FB_BOTTOM;
        else if (val.trim().equalsIgnoreCase("top"))
            fbBnrPos = FB_TOP;
    }
    public static boolean getFb_int() {
        return fb_int;
    }
    public static void setFb_int(boolean val) {
        fb_int = val;
    }
    public static boolean getFb_out() {
        return fb_out;
    }
    public static void setFb_out(boolean val) {
        fb_out = val;
    }
    public static boolean getFB_nativeMore() {
        return fb_native_more;
    }
    public static void setFb_nativeMore(boolean val) {
        fb_native_more = val;
    }
    public static int[] getFbNatMorePos() {
        return fbNatMorePos;
    }
    /**
     * Same parsing as setStapNatPos: "2,5" becomes {2,5}, while an empty string splits into one
     * empty piece whose parse throws NumberFormatException.
     */
    private static void setFbNatMorePos(String val) {
        String pos[] = val.trim().split(",");
        int[] num = new int[pos.length];
        for (int i = 0; i < pos.length; i++) {
            num[i] = Integer.parseInt(pos[i].trim());
        }
        fbNatMorePos = num;
    }
    public static int getFbNatMoreItem() {
        return fbNativeMorePerItem;
    }
    public static boolean getFB_nativeHome() {
        return fb_native_home;
    }
    public static void setFb_nativeHome(boolean val) {
        fb_native_home = val;
    }
    public static int getFbNatHomeItem() {
        return fbNativeHomePerItem;
    }

    //get url
    public static String getHome1(String password) {
        // url1 is null until a response containing url_home has been applied, so this should only
        // be called after a successful request.
        return decryptMe(url1, password);
    }
    public static String getHome2(String password) {
        return decryptMe(url2, password);
    }
    public static String getMore(String password) {
        return decryptMe(url3, password);
    }
    public static String getPolicy(String password) {
        return decryptMe(url4, password);
    }
    public static String getMail() {
        return mail;
    }

    /**
     * Example with intersRand 3: calls one and two raise the count, and call three resets it to 0,
     * draws a new threshold and raises showInters. While intersRand is 0, nothing changes, so
     * setIntersRand must run first to start pacing.
     */
    public static void setIntersCount() {
        if (intersRand > 0)
            intersCount++;
        if (intersCount >= intersRand && intersRand > 0) {
            intersCount = 0;
            setIntersRand();
            showInters = true;
        }
    }
    /**
     * Lets callers preset the count, for example to intersRand minus one so that the next
     * setIntersCount call triggers.
     */
    public static void setFixIntersCount(int val) {
        intersCount = val;
    }
    public static void setIntersRand() {
        // If interstitial pacing is disabled, this stores 0, and setIntersCount then stops
        // counting until a later call draws a nonzero threshold.
        intersRand = getIntersRandomValue();
    }
    public static int getIntersRand() {
        return intersRand;
    }
    /**
     * Read-and-clear: after a trigger it returns true once, then false until setIntersCount
     * triggers again.
     */
    public static boolean isShowInters() {
        boolean stat = false;
        if (showInters) {
            stat = showInters;
            showInters = false;
        }
        return stat;
    }

    /**
     * Picks evenly among the networks whose interstitial flag is on, checking all three first and
     * then each pair.
     */
    public static int getRandShow() {
        int r = 0;
        if (getAdm_int() && getFb_int() && getStap_int()) {
            r = randomNum(1,3);
        } else if (getAdm_int() && getFb_int()) {
            r = randomNum(1,2);
        } else if (getFb_int() && getStap_int()) {
            r = randomNum(2,3);
        } else if (getAdm_int() && getStap_int()) {
            // The two codes are not adjacent here, so a draw from 1 to 2 is made and 2 is mapped
            // to 3, giving ADM and STAP an equal chance.
            r = randomNum(1,2);
            if (r == 2)
                r = 3;
        }
        return r;
    }

    public static void setScreenW(int val) {
        screenW = val;
    }
    public static int getScreenW() {
        return screenW;
    }
    public static void setScreenH(int val) {
        screenH = val;
    }
    public static int getScreenH() {
        return screenH;
    }

    //server request
    public static void getSvr(Activity act, String mUrl) {
        // The activity must implement RequestTaskListener, or this cast throws ClassCastException
        // before any request starts.
        mListener = (RequestTaskListener) act;
        RequestTask rt = new RequestTask(act);
        // The address passed in is encrypted text; it is decrypted with the package name as
        // password before the task receives it.
        rt.execute(decryptMe(mUrl, act.getPackageName()));
    }

    //getting list/grid type
    public static Boolean getIsList() {
        return isList;
    }
    public static Boolean getIsGrid() {
        return isGrid;
    }
    public static Boolean getIsMore() {
        return isMore;
    }

    //cache crypt and retrieve
    private static String decryptMe(String data, String password) {
        // Passwords longer than 16 characters are cut into 16-character keys, and the data is
        // split on spaces into pieces. Each piece is decrypted with the next key in turn, wrapping
        // back to the first, and the results are concatenated. Example: a 40-character password
        // gives keys of 16, 16 and 8 characters, and four pieces use keys one, two, three and then
        // one again.
        String result;
        if (password.length() > 16) {
            result = "";
            int index = 0;
            List<String> lstPass = splitByLength(password, 16);
            int count = lstPass.size();
            String[] inputArr = data.split(" ");
            for (int i = 0; i < inputArr.length; i++) {
                result += dCrypt(inputArr[i], lstPass.get(index));
                index += 1;
                if (index > count - 1)
                    index = 0;
            }
        } else {
            // A password of 16 characters or fewer goes through createPass and decrypts the whole
            // data as one block; exactly 16 characters is passed on unchanged.
            result = dCrypt(data, createPass(password));
        }
        return result;
    }

    /**
     * Any GeneralSecurityException or IOException from MyCrypt is dropped and null is returned, so
     * callers see null instead of an exception.
     */
    private static String dCrypt(String data, String key) {
        String result = null;
        MyCrypt cript = new MyCrypt();
        try {
            result = cript.decrypt(data, key);
        } catch (GeneralSecurityException | IOException e) {
        }
        return result;
    }

    /**
     * Pads short passwords to exactly 16 characters with a dash and a prefix of the fixed key.
     * Example: "abc" has padding 13, loses one for the dash and takes 12 key characters, so 3 + 1
     * + 12 = 16. A 15-character password only gains the dash, and an empty one becomes the dash
     * plus 15 key characters.
     */
    private static String createPass(String password) {
        String key = "lOr3mIp5umt0pS3crEt";
        if (password.length() < 16) {
            int padding = 16 - password.length();
            if (padding > 1) {
                padding -= 1;
                password += "-" + key.substring(0, padding);
            } else {
                password += "-";
            }
        }
        return password;
    }

    /**
     * Fixed-size pieces with a shorter last piece: 20 characters at 16 gives pieces of 16 and 4,
     * and empty text gives an empty list.
     */
    private static List<String> splitByLength(String text, int maxLength) {
        List<String> result = new ArrayList<>();
        for (int offset = 0; offset < text.length(); offset += maxLength) {
            result.add(text.substring(offset, offset + Math.min(maxLength, text.length() - offset)));
        }
        return result;
    }

    /**
     * Long passwords use only their first 16-character piece here, as getCache does, so text
     * written by this method must be read back with getCache, not decryptMe.
     */
    public static void createCache(Context ctx, String file, String data, String password) {
        if (password.length() > 16) {
            encryptMe(ctx, file, data, splitByLength(password, 16).get(0));
        } else {
            encryptMe(ctx, file, data, createPass(password));
        }
    }

    /**
     * If encryption throws one of the listed exceptions, the method ends without writing the file
     * and without telling the caller.
     */
    private static void encryptMe(Context ctx, String file, String data, String pass) {
        MyCrypt cript = new MyCrypt();
        try {
            FileUtils.writeFile(ctx, file, cript.encrypt(data, pass));
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {

        }
    }

    /**
     * Takes encrypted text, such as the contents written by createCache, and derives the same key
     * as createCache; it returns null if decryption fails.
     */
    public static String getCache(String data, String password) {
        if (password.length() > 16)
            return dCrypt(data, splitByLength(password, 16).get(0));
        else
            return dCrypt(data, createPass(password));
    }

    //getting dp
    public static int dp_Px(Context ctx, int dp) {
        // Scales by screen density and truncates toward zero; at density 2.0, 10 dp gives 20 px,
        // and at 1.5, 7 dp gives 10 px instead of 10.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    /**
     * Also applies the user's font scale on top of density, so the same size can give a different
     * result after a font-size change.
     */
    public static int sp_px(Context ctx, float size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                ctx.getResources().getDisplayMetrics());
    }

    public static int get10dp() {
        return m10dp;
    }

    /**
     * Must run before get10dp is relied on, since m10dp is 0 until then.
     */
    public static void set10dp(Context ctx) {
        m10dp = dp_Px(ctx, 10);
    }

    //getting random number
    public static int randomNum(int min, int max) {
        // Inclusive at both ends: randomNum(2,3) computes nextInt(2) + 2, giving 2 or 3. When min
        // equals max, it returns min. If max is less than min, nextInt gets a bound below 1 and
        // throws IllegalArgumentException.
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    //server request task
    private static class RequestTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * onPostExecute checks this before the result: an IOException gives the time-out message,
         * and any other error gives the generic one.
         */
        Throwable error;

        public RequestTask(Activity context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... uri) {
            // Returns the "data" object of the response, or null when the fetch or parse throws;
            // the exception is printed and onPostExecute reports the null as a failure.
            JSONObject jsonData = null;
            try {
                JSONObject response = JSONParser.getJSONObject(uri[0], mAgent);
                if (response != null) {
                    jsonData = response.getJSONObject("data");
                    if (jsonData == null) {
                        response.getString("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (error != null) {
                if (error instanceof IOException) {
                    mListener.onReqComplete(false, "Time out. Please check your internet connection");
                    return;
                } else {
                    mListener.onReqComplete(false, "Error Occurred");
                    return;
                }
            }
            if (result != null) {
                try {
                    // A missing "item" key throws JSONException here, which is reported as a
                    // failure before any setting changes.
                    JSONArray plugins = result.getJSONArray("item");
                    if (plugins != null) {
                        JSONObject p;
                        for (int i = 0; i < plugins.length(); i++) {
                            // A value of the wrong type throws JSONException, and a number list
                            // or range that does not parse NumberFormatException, which aborts the
                            // loop. Settings applied before that item are kept, and failure is
                            // reported.
                            p = plugins.getJSONObject(i);
                            // Get the data from json
                            if (p.getString("name").equalsIgnoreCase("adm_bnr_id")) {
                                idAdmBanner = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("adm_int_id")) {
                                idAdmInters = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("adm_native_id")) {
                                idAdmNative = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("adm_native_exit_id")) {
                                idAdmNativeExit = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("stapp_id")) {
                                idStapp = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("fb_bnr_id")) {
                                idFbBanner = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("fb_int_id")) {
                                idFbInters = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_id")) {
                                idFbNative = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_exit_id")) {
                                idFbNativeExit = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("inters_set_random")) {
                                // Read back through isIntersRandom; it does not touch interMin,
                                // interMax or intersRand.
                                inters_set_random = p.getBoolean("value");
                            } else if (p.getString("name").equalsIgnoreCase("random_inters_value")) {
                                // Throws NumberFormatException for a value that is not "0", a
                                // number, or a "min-max" pair, which the surrounding catch reports
                                // as a failure.
                                setIntersRandomValue(p.getString("value"));
                            } else if (p.getString("name").equalsIgnoreCase("native_exit")) {
                                nativeExit = p.getInt("value");
                            } else if (p.getString("name").equalsIgnoreCase("adm_in")) {
                                setAdm_in(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("adm_bnr")) {
                                setAdm_bnr(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("adm_inters")) {
                                setAdm_int(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("adm_out")) {
                                setAdm_out(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("admob_native_home")) {
                                setAdmNative(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("admob_native_per_item")) {
                                admNativePerItem = p.getInt("value");
                            } else if (p.getString("name").equalsIgnoreCase("adm_bnr_pos")) {
                                setAdmBnrPos(p.getString("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_bnr")) {
                                setStap_bnr(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_in")) {
                                setStap_in(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_out")) {
                                setStap_out(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_inters")) {
                                setStap_int(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_bnr_pos")) {
                                setStapBnrPos(p.getString("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_native_more")) {
                                setStap_native(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_native_pos")) {
                                setStapNatPos(p.getString("value"));
                            } else if (p.getString("name").equalsIgnoreCase("stapp_native_per_item")) {
                                stapNativePerItem = p.getInt("value");
                            } else if (p.getString("name").equalsIgnoreCase("fb_bnr")) {
                                setFb_bnr(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_in")) {
                                setFb_in(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_out")) {
                                setFb_out(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_inters")) {
                                setFb_int(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_home")) {
                                setFb_nativeHome(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_home_per_item")) {
                                fbNativeHomePerItem = p.getInt("value");
                            } else if (p.getString("name").equalsIgnoreCase("fb_bnr_pos")) {
                                setFbBnrPos(p.getString("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_more")) {
                                setFb_nativeMore(p.getBoolean("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_more_pos")) {
                                setFbNatMorePos(p.getString("value"));
                            } else if (p.getString("name").equalsIgnoreCase("fb_native_more_per_item")) {
                                fbNativeMorePerItem = p.getInt("value");
                            } else if (p.getString("name").equalsIgnoreCase("list")) {
                                // "buttons" controls isGrid and "list" controls isList; the two
                                // are separate flags, and nothing here keeps them mutually
                                // exclusive.
                                isList = p.getBoolean("value");
                            } else if (p.getString("name").equalsIgnoreCase("buttons")) {
                                isGrid = p.getBoolean("value");
                            } else if (p.getString("name").equalsIgnoreCase("more")) {
                                isMore = p.getBoolean("value");
                            } else if (p.getString("name").equalsIgnoreCase("url_home")) {
                                url1 = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("url_home2")) {
                                url2 = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("url_more")) {
                                url3 = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("url_policy")) {
                                url4 = p.getString("value");
                            } else if (p.getString("name").equalsIgnoreCase("feedback_email")) {
                                mail = p.getString("value");
                            }
                            // Runs only on the last item, so startappOn reflects every flag in
                            // this response. With an empty "item" array, the loop never runs and
                            // startappOn keeps its previous value.
                            if (i == plugins.length()-1) {
                                //startapp is on if any of its placements is enabled
                                setStartappOn(false);
                                if (getStap_in() || getStap_bnr() || getStap_int() || getStap_out() || getStap_native()) {
                                    setStartappOn(true);
                                }
                            }
                        }
                    }
                    // Reported only after every item has been applied, so a listener can read any
                    // getter from inside onReqComplete.
                    mListener.onReqComplete(true, null);
                    return;
                } catch (JSONException | NumberFormatException e) {
                    mListener.onReqComplete(false, "Error Occurred");
                    return;
                }
            } else {
                mListener.onReqComplete(false, "Error Occurred");
            }
        }
    }
}
