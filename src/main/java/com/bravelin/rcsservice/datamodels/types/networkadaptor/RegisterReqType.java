/*
 * Names registration request types, each with a text label equal to its constant name and an
 * integer index 0..3. It resolves an index back to a type and returns INVALID for an unmatched
 * index such as 4 or -1, which is also the result for 0.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum  RegisterReqType {
    INVALID("INVALID", 0),
    REGISTER("REGISTER", 1),
    REREGISTER("REREGISTER", 2),
    DEREGISTER("DEREGISTER", 3);

    private final String value;
    private final int index;

    private RegisterReqType(String value, int index){
        this.value = value;
        this.index = index;
    }

    public String getString(){
        return value;
    }

    public int getValue(){
        return index;
    }

    public static RegisterReqType getEnum(int id){
        for(RegisterReqType req: RegisterReqType.values()){
            if(req.getValue()==id){
                return req;
            }
        }
        return INVALID;
    }
}
