/*
 * Tracks the size, offsets, custom-close flag and anchor rules for an MRAID close area. The
 * constructor seeds width and height with the screen's pixel size and stores dp conversions as
 * defaults. parseProperties then replaces these fields from a JSON string, and toJson reports the
 * defaults back. getClosePositionIds stays null until a parse reaches the position step.
 */
package com.airpush.injector.internal.ads.mraid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import app.device.info.DeviceInfo;
import app.ads.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseButtonLayout {

        private int height, width;
        private int defaultHeight, defaultWidth;
        private int offsetX = 0, offsetY = 0;
        private boolean useCustomClose = false;
        private ArrayList<Integer> closePositionIds;

        public CloseButtonLayout(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            height = metrics.heightPixels;
            width = metrics.widthPixels;

            try {
                // Defaults are the screen size in dp; if toDp throws, any default not yet assigned
                // stays 0, while width and height keep their pixel values.
                defaultWidth = (int) DeviceInfo.toDp(width, context);
                defaultHeight = (int) DeviceInfo.toDp(height, context);
            }catch (Exception ex){
                Logger.logThrowable(ex);
            }
        }

        /**
         * Missing keys fall back: width and height to the dp defaults, useCustomClose to false,
         * offsets to 0, and position to top-right. Invalid JSON throws in the constructor, so it
         * is logged and every field, including closePositionIds, keeps its previous value.
         */
        void parseProperties(String properties) {

            try {
                JSONObject jsonObject = new JSONObject(properties);
                this.width = jsonObject.optInt("width", defaultWidth);
                this.height = jsonObject.optInt("height", defaultHeight);
                this.useCustomClose = jsonObject.optBoolean("useCustomClose", false);
                this.offsetX = jsonObject.optInt("offsetX");
                this.offsetY = jsonObject.optInt("offsetY");
                jsonObject.optBoolean("allowOffscreen", true);

                String closePositionStr = jsonObject.optString("customClosePosition", "");
                closePositionIds = parseClosePosition(closePositionStr);

            } catch (Exception ex) {
               Logger.logThrowable(ex);
            }
        }

        /**
         * Maps an MRAID position name to one or two RelativeLayout rule verbs; for example,
         * "bottom-center" gives ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL. An empty or unknown
         * name gets the same pair as "top-right".
         */
        private ArrayList<Integer> parseClosePosition(String closePositionStr){

            ArrayList<Integer> setIds = new ArrayList<>();
            if (closePositionStr.equals("top-right")) {

                setIds.add(RelativeLayout.ALIGN_PARENT_TOP);
                setIds.add(RelativeLayout.ALIGN_PARENT_RIGHT);

            } else if (closePositionStr.equals("bottom-center")) {

                setIds.add(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setIds.add(RelativeLayout.CENTER_HORIZONTAL);

            } else if (closePositionStr.equals("bottom-left")) {

                setIds.add(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setIds.add(RelativeLayout.ALIGN_PARENT_LEFT);

            } else if (closePositionStr.equals("bottom-right")) {

                setIds.add(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setIds.add(RelativeLayout.ALIGN_PARENT_RIGHT);

            } else if (closePositionStr.equals("center")) {

                setIds.add(RelativeLayout.CENTER_IN_PARENT);

            } else if (closePositionStr.equals("top-center")) {

                setIds.add(RelativeLayout.ALIGN_PARENT_TOP);
                setIds.add(RelativeLayout.CENTER_HORIZONTAL);

            } else if (closePositionStr.equals("top-left")) {

                setIds.add(RelativeLayout.ALIGN_PARENT_TOP);
                setIds.add(RelativeLayout.ALIGN_PARENT_LEFT);

            } else {

                setIds.add(RelativeLayout.ALIGN_PARENT_TOP);
                setIds.add(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            return setIds;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        /**
         * Returns the field itself, not a copy, so changes by the caller show up here.
         */
        public ArrayList<Integer> getClosePositionIds(){
            return closePositionIds;
        }

        /**
         * Writes defaultWidth and defaultHeight, not the parsed width and height, and always marks
         * isModal true. If a put fails, it is logged and the keys added so far are still
         * serialized.
         */
        String toJson() {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("height", defaultHeight);
                jsonObject.put("width", defaultWidth);
                jsonObject.put("useCustomClose", useCustomClose);
                jsonObject.put("isModal", true);
            } catch (JSONException ex) {
                Logger.logThrowable(ex);
            }
            return jsonObject.toString();
        }
}
