/*
 * Keeps a list of address entries that is read from and written to storage through StreamUtil,
 * keyed by ID as a decimal string, and can travel between components as a Parcelable. The no-arg
 * constructor loads the stored list or starts empty. Edits stay in memory until saveList writes
 * them back. isNull builds a fresh instance, so it reports the stored list, not unsaved edits.
 */
package com.eltaro.app.user.activity.address.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltaro.app.user.util.StreamUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class AddrListDto implements Parcelable , Serializable{
    public static long ID = 2000911L ;
    ArrayList<AddrDto> list ;
    public AddrListDto(){
        ArrayList<AddrDto> sc = StreamUtil.getObject(ID+"",ArrayList.class) ;
        if(sc==null){
            list = new ArrayList<>() ;
        }else{
            list = sc ;
        }
    }
    public AddrListDto(Parcel source){
        // Restores the list only from the parcel's serialized payload; storage is not read on this
        // path.
        list = (ArrayList<AddrDto>) source.readSerializable() ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(list);
    }
    public static final Parcelable.Creator<AddrListDto> CREATOR = new Parcelable.Creator<AddrListDto>() {

        public AddrListDto[] newArray(int size) {
            return new AddrListDto[size];
        }

        public AddrListDto createFromParcel(Parcel source) {
            return new AddrListDto(source);
        }

    };

    public ArrayList<AddrDto> getList() {
        return list;
    }

    public void setList(ArrayList<AddrDto> list) {
        this.list = list;
    }

    public void addAddr(AddrDto addr){
        // Inserts at index 0, so the newest address is first.
        list.add(0,addr) ;
    }
    public void saveList(){
        StreamUtil.saveObject(ID+"",list);
    }
    /**
     * Empties only the in-memory list; the stored copy stays until saveList runs.
     */
    public void clearList(){
        list.clear();
    }
    public static void saveList(ArrayList<AddrDto> l){
        StreamUtil.saveObject(ID+"",l);
    }
    public static boolean isNull(){
        AddrListDto al = new AddrListDto() ;
        if(al.getList().size()<= 0){
            return  true ;
        }else{
            return  false ;
        }
    }


}
