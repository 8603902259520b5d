package RalvoMex;

public final class NETWORKTYPE implements java.io.Serializable {
    // Declared before the constants so the constructor can register each instance
    private static NETWORKTYPE[] values = new NETWORKTYPE[5];

    /**
     * 网络类型
     */
    public static final int _NETWORKTYPE_UNKNOWN = 0;
    public static final NETWORKTYPE NETWORKTYPE_UNKNOWN = new NETWORKTYPE(_NETWORKTYPE_UNKNOWN,0,"NETWORKTYPE_UNKNOWN");

    public static final int _NETWORKTYPE_WIFI = 1;
    public static final NETWORKTYPE NETWORKTYPE_WIFI = new NETWORKTYPE(_NETWORKTYPE_WIFI,1,"NETWORKTYPE_WIFI");

    public static final int _NETWORKTYPE_2G = 2;
    public static final NETWORKTYPE NETWORKTYPE_2G = new NETWORKTYPE(_NETWORKTYPE_2G,2,"NETWORKTYPE_2G");

    public static final int _NETWORKTYPE_3G = 3;
    public static final NETWORKTYPE NETWORKTYPE_3G = new NETWORKTYPE(_NETWORKTYPE_3G,3,"NETWORKTYPE_3G");

    public static final int _NETWORKTYPE_4G = 4;
    public static final NETWORKTYPE NETWORKTYPE_4G = new NETWORKTYPE(_NETWORKTYPE_4G,4,"NETWORKTYPE_4G");

    private String label = new String();

    private int number ;

    /**
     * The idx argument only picks the slot in values. Each constant here passes its own number as
     * idx, so slots 0 to 4 hold numbers 0 to 4.
     */
    private NETWORKTYPE(int idx,int num,String lab) {
        label = lab;
        number = num;
        values[idx] = this;
    }

    /**
     * Returns the enum value with the specified number.
     * @param num number value.
     * @return enum type, or null if none matches.
     */
    public static NETWORKTYPE forNumber(int num) {
        // Every slot must be filled. A constant with idx 5 or more throws in the constructor
        // unless values grows, and a null slot would throw here. Numbers with no match, such as 5
        // or -1, return null.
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
    public static NETWORKTYPE forLabel(String lab) {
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
