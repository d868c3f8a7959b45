/*
 * Serializable base that stores boolean options as bits of one long, set and cleared per mask.
 */
package biz.calnovan;

import java.io.Serializable;

public abstract class FlagHolder implements Serializable {

    protected long flags;

    protected void setFlag(boolean value, long flag){
        if(value){
            flags = flags | flag;
        }else{
            // Example: flags 6 with flag 4 cleared gives 2.
            flags &= ~flag;
        }
    }

    protected boolean hasFlag(long flag){
        return (flags & flag) != 0;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }
}
