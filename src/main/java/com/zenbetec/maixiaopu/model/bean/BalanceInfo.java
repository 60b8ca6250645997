/*
 * Holds one balance detail record as plain fields with getters and setters.
 */
package com.zenbetec.maixiaopu.model.bean;

/** 余额明细 */
public class BalanceInfo {
    private double balance;
    /**
     * balance and endBalance are separate doubles; nothing here relates them or checks one against
     * the other.
     */
    private double endBalance;
    /**
     * A numeric timestamp rather than formatted text.
     */
    private long payTime;
    private String note;
    private String dir;

    public double getBalance() {return balance;}
    public void setBalance(double balance) {this.balance = balance;}
    public double getEndBalance() {return endBalance;}
    public void setEndBalance(double endBalance) {this.endBalance = endBalance;}
    public long getPayTime() {return payTime;}
    public void setPayTime(long payTime) {this.payTime = payTime;}
    public String getNote() {return note;}
    public void setNote(String note) {this.note = note;}
    public String getDir() {return dir;}
    public void setDir(String dir) {this.dir = dir;}
}
