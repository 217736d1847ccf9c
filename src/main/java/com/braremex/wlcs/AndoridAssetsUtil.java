/*
 * Reads a text file from the app's assets into one string, or returns null if opening or reading
 * fails.
 */
package com.braremex.wlcs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AndoridAssetsUtil {
        public static String readAssets(String fileName, Context context){
            String string = "";
            BufferedReader reader = null;
            try {
                InputStream inputStream = context.getAssets().open(fileName);
                reader=new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Lines are joined with no separator, so an asset holding "ab", a line break and
                // "cd" comes back as "abcd".
                while((line=reader.readLine())!=null){
                 string += line;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // Runs on success and on failure alike.
                    if (reader != null) reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    return string;
        }
}
