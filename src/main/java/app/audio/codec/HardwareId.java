package app.audio.codec;

public class HardwareId {
    private final String uuid;
    private final IdType idType;
    
    /**
     * Creates an ID value containing a UUID string and the type of id.
     * @param UUID the id string.
     * @param idType the type of the id, i.e. bios, reg, disk or mac.
     */
    public HardwareId(String UUID, IdType idType){
        this.uuid = UUID;
        this.idType = idType;
    }
    
    public String getUuid(){
        return uuid;
    }
    
    public IdType getIdType(){
        return idType;
    }
    
    public static enum IdType {
        BIOS(""),
        REG("R"),
        DISK(""),
        MAC("");
        
        private final String prefix;
        
        private IdType(String id){
            this.prefix = id;
        }
        
        public String getPrefix(){
            return prefix;
        }
    }
}
