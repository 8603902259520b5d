package RalvoMex;

public final class PLUGINDOWNLOADMODEL implements java.io.Serializable {
    // Declared before the constants so the constructor can register each instance
    private static PLUGINDOWNLOADMODEL[] values = new PLUGINDOWNLOADMODEL[2];

    /**
     * 插件下载模式
     */
    public static final int _PLUGINDOWNLOADMODEL_NORMAL = 0;
    public static final PLUGINDOWNLOADMODEL PLUGINDOWNLOADMODEL_NORMAL = new PLUGINDOWNLOADMODEL(_PLUGINDOWNLOADMODEL_NORMAL,0,"PLUGINDOWNLOADMODEL_NORMAL");

    public static final int _PLUGINDOWNLOADMODEL_AUTO = 1;
    public static final PLUGINDOWNLOADMODEL PLUGINDOWNLOADMODEL_AUTO = new PLUGINDOWNLOADMODEL(_PLUGINDOWNLOADMODEL_AUTO,1,"PLUGINDOWNLOADMODEL_AUTO");

    private String label = new String();

    private int number ;

    /**
     * Each instance stores itself at values[idx]. The two constants use idx 0 and 1, which also
     * equal their numbers, and fill the two-slot array.
     */
    private PLUGINDOWNLOADMODEL(int idx,int num,String lab) {
        label = lab;
        number = num;
        values[idx] = this;
    }

    /**
     * Returns the enum value with the specified number.
     * @param num number value.
     * @return enum type, or null if none matches.
     */
    public static PLUGINDOWNLOADMODEL forNumber(int num) {
        // This returns the first value whose number matches. Any number other than 0 or 1 gives
        // null.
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
    public static PLUGINDOWNLOADMODEL forLabel(String lab) {
        // The match is exact and case-sensitive against the full constant name, such as
        // "PLUGINDOWNLOADMODEL_AUTO". A null or unknown label gives null.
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
