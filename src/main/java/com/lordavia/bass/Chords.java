/*
 * Holds a chord as a name plus capo and finger arrays, with equality and hashing both taken from
 * its toString text, so two chords match when their names and every array element are equal.
 */
package com.lordavia.bass;

import java.io.Serializable;
import java.util.Arrays;

public class Chords implements Serializable{
    int[] capo=new int[4];
    int[] fingers=new int[4];
    String name;

    public Chords(int[] capo, int[] fingers, String name){
        this.capo=capo;
        this.fingers=fingers;
        this.name=name;
    }

    @Override
    public boolean equals(Object obj) {
        if(toString().equals(obj.toString())) return true;
        else return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Equal chords have equal toString texts, so they hash alike.
        return toString().hashCode();
    }

    public int[] getCapo() {
        return capo;
    }
    public int[] getFingers() {
        return fingers;
    }
    public String getName() {
        return name;
    }

    /**
     * The setters store the given arrays themselves; because hashCode follows toString, changing a
     * chord's name or arrays while it sits in a hashed collection changes its hash.
     */
    public void setCapo(int[] capo) {
        this.capo = capo;
    }
    public void setFingers(int[] fingers) {
        this.fingers = fingers;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "{\"name\":"+name+",\"fingers\":"+Arrays.toString(fingers)+",\"capo\":"+Arrays.toString(capo)+"}";
    }
}
