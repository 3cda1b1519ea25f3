/*
 * Serializable data holder for one ride order, covering addresses, coordinates, price figures,
 * status and several int flags, each exposed through a plain getter and setter with no validation
 * or conversion.
 */
package com.zaldeto.android.center.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's fields and methods;
 * adding, removing or retyping a field makes instances serialized before the change fail to
 * deserialize.
 */
public class OrderInfoBean implements Serializable {
    private String startAddress;//开始地点
    private String endAddress;//目的地
    /**
     * Kilometre, price and tip figures are held as text, so any numeric parsing, rounding or
     * formatting is left to the caller, and an unset value is null rather than zero.
     */
    private String estimateKilometer;//预估公里数
    private String estimatePrice;//预估价格
    private String tip;//小费
    private String orderNo;//订单编号
    private String distance;//距离
    /**
     * This is the only boxed numeric field: it stays null until set, whereas the primitive int and
     * long fields below read as 0 when never set.
     */
    private Integer orderStatus;//订单状态

    private String driverArriveStartAddressTime;//预计司机到达起点所需时间
    private String totalPrice;//服务的总金额
    /**
     * These coordinates, like the start and end ones, are strings rather than doubles; nothing
     * here checks that they parse or that each latitude is set together with its longitude.
     */
    private String newLat;
    private String newLng;
    private String passengerPhoneLastNum;
    private String beforeTime;
    private String startPrice;
    private String basePrice;
    /**
     * Stored as a bare int with no range enforced here, so the allowed codes are whatever the code
     * that sets it uses.
     */
    private int baseType;//计费方式
    private String startLng;
    private String startLat;
    private String endLng;
    private String endLat;
    /**
     * These int fields are not booleans: any int is accepted, and an unset one reads as 0.
     */
    private int needCheckPsgPhone;
    /**
     * A primitive long, so an unset time reads as 0 rather than null; this class does not fix its
     * unit.
     */
    private long useCarTime;
    private int isPsgPay;
    private int needPrePay;
    private int isCheckUserPhone;

    public int getIsCheckUserPhone() {
        return isCheckUserPhone;
    }

    public void setIsCheckUserPhone(int isCheckUserPhone) {
        this.isCheckUserPhone = isCheckUserPhone;
    }

    public int getNeedPrePay() {
        return needPrePay;
    }

    public void setNeedPrePay(int needPrePay) {
        this.needPrePay = needPrePay;
    }

    public int getIsPsgPay() {
        return isPsgPay;
    }

    public void setIsPsgPay(int isPsgPay) {
        this.isPsgPay = isPsgPay;
    }

    public long getUseCarTime() {
        return useCarTime;
    }

    public void setUseCarTime(long useCarTime) {
        this.useCarTime = useCarTime;
    }

    public int getNeedCheckPsgPhone() {
        return needCheckPsgPhone;
    }

    public void setNeedCheckPsgPhone(int needCheckPsgPhone) {
        this.needCheckPsgPhone = needCheckPsgPhone;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public int getBaseType() {
        return baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(String beforeTime) {
        this.beforeTime = beforeTime;
    }

    public String getPassengerPhoneLastNum() {
        return passengerPhoneLastNum;
    }

    public void setPassengerPhoneLastNum(String passengerPhoneLastNum) {
        this.passengerPhoneLastNum = passengerPhoneLastNum;
    }

    public String getNewLat() {
        return newLat;
    }

    public void setNewLat(String newLat) {
        this.newLat = newLat;
    }

    public String getNewLng() {
        return newLng;
    }

    public void setNewLng(String newLng) {
        this.newLng = newLng;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getDriverArriveStartAddressTime() {
        return driverArriveStartAddressTime;
    }

    public void setDriverArriveStartAddressTime(String driverArriveStartAddressTime) {
        this.driverArriveStartAddressTime = driverArriveStartAddressTime;
    }


    /**
     * Returns the boxed value; assigning it to an int unboxes it and throws NullPointerException
     * when the status was never set.
     */
    public Integer getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts null, which returns the status to its unset state.
     */
    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getEstimatePrice() {
        return estimatePrice;
    }

    public void setEstimatePrice(String estimatePrice) {
        this.estimatePrice = estimatePrice;
    }

    public String getEstimateKilometer() {
        return estimateKilometer;
    }

    public void setEstimateKilometer(String estimateKilometer) {
        this.estimateKilometer = estimateKilometer;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }
}
