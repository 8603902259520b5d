package RalvoMex;

public final class STARTEXTFLAG implements java.io.Serializable {
    // Declared before the constants so the constructor can register each instance
    private static STARTEXTFLAG[] values = new STARTEXTFLAG[1];

    /**
     * 启动扩展标志
     */
    public static final int _STARTEXTFLAG_SCRMATCH = 1;
    /**
     * The slot index is 0 but the number is 1. The one-slot array has only index 0, so passing the
     * number as idx would throw.
     */
    public static final STARTEXTFLAG STARTEXTFLAG_SCRMATCH = new STARTEXTFLAG(0,1,"STARTEXTFLAG_SCRMATCH");

    private String label = new String();

    private int number ;

    private STARTEXTFLAG(int idx,int num,String lab) {
        label = lab;
        number = num;
        values[idx] = this;
    }

    /**
     * Returns the enum value with the specified number.
     * @param num number value.
     * @return enum type, or null if none matches.
     */
    public static STARTEXTFLAG forNumber(int num) {
        // This compares numbers, not slots, so forNumber(1) finds the flag and forNumber(0)
        // returns null.
        for (int i=0;i<values.length;i++) {
            if (values[i].getNumber()==num) return values[i];
        }
        return null;
    } 

    /**
     * Returns the enum value with the specified label.
     * @param lab label value.
     * @return enum type, or null if none matches.
     */
    public static STARTEXTFLAG forLabel(String lab) {
        for (int i=0;i<values.length;i++) {
           if (values[i].toString().equals(lab)) return values[i];
        }
        return null;
    }  

    /**
     * Returns the number of the enum value.
     * @return number.
     */ 
    public int getNumber() { return number;}

    /**
     * Returns the label of the enum value.
     * @return label.
     */ 
    public String toString() { return label;}
}
