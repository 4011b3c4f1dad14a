/*
 * Holds the chord catalogue as Gson fills it: a list of categories, each a name with its chords,
 * and each chord a name with per-string fret and finger arrays. Both nested beans are Parcelable,
 * so the category list can travel in a fragment's argument Bundle. Each bean writes its fields in
 * the same order that its Parcel constructor reads them back.
 */
package com.lordavia.bass.chord;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * mysort.json as Gson reads it: categories, each with its chords.
 */
public class SortBean {
    private ArrayList<CategoryOneArrayBean> categoryOneArray;

    public ArrayList<CategoryOneArrayBean> getCategoryOneArray() {
        return categoryOneArray;
    }

    public static class CategoryOneArrayBean implements Parcelable {
        private String name;
        private ArrayList<CategoryTwoArrayBean> categoryTwoArray;

        /**
         * Reads in exactly the order writeToParcel writes: the name, then the chord list rebuilt
         * through CategoryTwoArrayBean.CREATOR.
         */
        protected CategoryOneArrayBean(Parcel in) {
            name = in.readString();
            categoryTwoArray = in.createTypedArrayList(CategoryTwoArrayBean.CREATOR);
        }

        public String getName() {
            return name;
        }

        public ArrayList<CategoryTwoArrayBean> getCategoryTwoArray() {
            return categoryTwoArray;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // Each chord is written by its own writeToParcel, which matches createTypedArrayList
            // on the reading side.
            dest.writeTypedList(categoryTwoArray);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        /**
         * Parcel looks up this static CREATOR to rebuild categories, for example when a Bundle's
         * parcelable list is read back.
         */
        public static final Creator<CategoryOneArrayBean> CREATOR = new Creator<CategoryOneArrayBean>() {
            @Override
            public CategoryOneArrayBean createFromParcel(Parcel in) {
                return new CategoryOneArrayBean(in);
            }

            @Override
            public CategoryOneArrayBean[] newArray(int size) {
                return new CategoryOneArrayBean[size];
            }
        };
    }

    /**
     * One chord: frets and fingers per string, index 0..3 = G, D, A, E. Fret -1 is a muted
     * string, 0 an open one.
     */
    public static class CategoryTwoArrayBean implements Parcelable {
        private String name;
        private int[] frets;
        private int[] fingers;

        /**
         * Reads name, frets and fingers in the order writeToParcel writes them; a change to one
         * side must be mirrored on the other.
         */
        protected CategoryTwoArrayBean(Parcel in) {
            name = in.readString();
            frets = in.createIntArray();
            fingers = in.createIntArray();
        }

        public String getName() {
            return name;
        }

        public int[] getFrets() {
            return frets;
        }

        public int[] getFingers() {
            return fingers;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeIntArray(frets);
            dest.writeIntArray(fingers);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CategoryTwoArrayBean> CREATOR = new Creator<CategoryTwoArrayBean>() {
            @Override
            public CategoryTwoArrayBean createFromParcel(Parcel in) {
                return new CategoryTwoArrayBean(in);
            }

            @Override
            public CategoryTwoArrayBean[] newArray(int size) {
                return new CategoryTwoArrayBean[size];
            }
        };
    }
}
