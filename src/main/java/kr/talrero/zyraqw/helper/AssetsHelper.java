/*
 * Reads bundled app assets: it lists a folder's entries in sorted order, reads a text asset into
 * an array of lines, and decodes an image asset into a Drawable that uses the context's resources.
 * Each static method opens and closes its own stream. On an I/O failure it prints the stack trace
 * and returns null instead of throwing, so callers must check for null.
 */
package kr.talrero.zyraqw.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AssetsHelper {

    public static String[] loadMyAssets(AssetManager assets, String byPath) {
        String[] itemArray = null;
        try {
            // Arrays.asList wraps the listed names in a fixed-size list that can still be sorted
            // in place; String order is case-sensitive, so "b.png", "a.png", "A.png" become
            // "A.png", "a.png", "b.png".
            List<String> itemList = Arrays.asList(assets.list(byPath));
            Collections.sort(itemList);
            itemArray = itemList.toArray(new String[itemList.size()]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (itemArray);
    }

    public static String[] readTextFile(AssetManager assets, String byPath) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        String[] lines = null;
        try {
            inputStream = assets.open(byPath);
            // With no charset given, InputStreamReader uses the platform default, which is UTF-8
            // on Android.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            List<String> itemList = new ArrayList<String>();
            String line;
            // readLine strips the line terminators, and an empty asset yields an empty array
            // rather than null.
            while ((line = bufferedReader.readLine()) != null) {
                itemList.add(line);
            }
            lines = itemList.toArray(new String[itemList.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both null checks cover an open that threw, and any close failure is swallowed so it
            // cannot replace the returned lines.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return (lines);
    }

    public static Drawable drawableFromAssetFilename(String fileName, AssetManager assets, Context context) {
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            inputStream = assets.open(fileName);
            // decodeStream returns null for undecodable data without throwing, so a BitmapDrawable
            // holding no bitmap can still be returned.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            drawable = (new BitmapDrawable(context.getResources(), bitmap));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return (drawable);
    }
}
