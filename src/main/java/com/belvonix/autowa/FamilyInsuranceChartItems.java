/*
 * Holds one contact row for the adapter: a serial number, a name, a mobile number and a chk flag
 * that the adapter sets to 1 when checked and 0 when not.
 */
package com.belvonix.autowa;

public class FamilyInsuranceChartItems {

    int chk;
    String SRNO;
    String Name;
    String MobileNo;

    public int getChk() {
        return chk;
    }

    public void setChk(int chk) {
        this.chk = chk;
    }

    public String getSRNO() {
        return SRNO;
    }

    public void setSRNO(String SRNO) {
        this.SRNO = SRNO;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    /**
     * chk is not set here, so a new item starts unchecked at 0.
     */
    public FamilyInsuranceChartItems(String SRNO, String NAME,String MOBILENO) {
        this.SRNO = SRNO;
        this.Name = NAME;
        this.MobileNo=MOBILENO;
    }
}
