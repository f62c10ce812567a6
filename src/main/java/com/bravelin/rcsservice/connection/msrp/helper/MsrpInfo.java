/*
 * Holds the MSRP endpoint parameters for one slot: path URI, port, setup role, transport, IP
 * family, raw address, and the CPIM From and To URIs. It is filled either all at once through the
 * full constructor, or field by field through setters after the slot-only constructor. Callers
 * then read the values back through getters. The address is stored as one byte array and returned
 * two ways: padded to 16 bytes in network-adaptor format, or trimmed to 4 bytes when the type is
 * IPv4.
 */
package com.bravelin.rcsservice.connection.msrp.helper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Arrays;

/**
 * MSRP information.
 */
public class MsrpInfo {
    private static final String TAG = "[CONN][MSRP]";

    /**
     * Slot index used only to tag debug log lines; it is fixed at construction.
     */
    private final int mSlotId;

    private String                      mMsrpPathUri;
    private int                         mMsrpPort;
    /**
     * These defaults matter only for the slot-only constructor, since the full constructor
     * overwrites them; setup type has no setter, so it can only be changed there.
     */
    private SetupType               mSetupType = SetupType.MSRP_SETUPVAL_ACTPASSIVE;
    private TransportType               mTransportType = TransportType.TCP;
    private MsrpIpType                  mMsrpIpType = MsrpIpType.MSRP_IPV4;
    /**
     * Raw address bytes; the getters expect 4 for IPv4 or up to 16 otherwise, and it stays null
     * until set.
     */
    private byte[]                      mIpAddress;
    private String                      mCpimFromUri;
    private String                      mCpimToUri;


    /**
     * Path, address and CPIM URIs stay null and the port stays 0 until setters run; logging this
     * is fine because Arrays.toString prints "null" for a null array.
     */
    public MsrpInfo(int slotId) {
        mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor: " + this);
    }
    public MsrpInfo(int slotId,String path, int port, SetupType setup, TransportType transType,
                    MsrpIpType type, byte[] address, String from ,String to) {

        mSlotId = slotId;

        mMsrpPathUri = path;
        mMsrpPort = port;
        mSetupType = setup;
        mTransportType = transType;
        mMsrpIpType = type;
        mIpAddress = address;
        mCpimFromUri = from;
        mCpimToUri = to;
        SLogger.dbg(TAG, slotId, "Constructor: " + this);
    }

    public String getMsrpPathUri() {
        return mMsrpPathUri;
    }

    public int getMsrpPort() {
        return mMsrpPort;
    }

    public SetupType getSetupType() {
        return mSetupType;
    }

    public TransportType getTransportType() {
        return mTransportType;
    }

    public MsrpIpType getMsrpIpType() {
        return mMsrpIpType;
    }

    /**
     * Copies the stored address into a fresh zeroed 16-byte array at offset 0, so IPv4 bytes
     * 10,0,0,1 become 10,0,0,1 followed by twelve zeros, and 16 bytes are copied whole. The stored
     * address must be non-null and at most 16 bytes long, or arraycopy throws.
     */
    public byte[] getNAFormatIpAddress() {
        byte[] newIpAddress = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        // adjustment code from ipv4(4byte) to ipv6(16byte)
        System.arraycopy(mIpAddress, 0, newIpAddress, 0, mIpAddress.length);

        SLogger.dbg(TAG, mSlotId,
                "getNAFormatIpAddress, ipAddress converted to 16 byte format: " +
                        StringUtil.bytesToHexString(newIpAddress));
        return newIpAddress;
    }

    /**
     * For IPv4 with an address set, returns a new array of just the first 4 bytes, which undoes
     * the 16-byte padding; the stored array then needs at least 4 bytes. Otherwise it returns the
     * stored array itself, which may be null, so the caller shares it with this object.
     */
    public byte[] getIpAddress() {
        if (mMsrpIpType == MsrpIpType.MSRP_IPV4 && mIpAddress != null) {
            byte[] emptyIpAddress = new byte[4];

            System.arraycopy(mIpAddress, 0, emptyIpAddress, 0, emptyIpAddress.length);

            SLogger.dbg(TAG, mSlotId,
                    "getIpAddress, trimmed ipAddress: " + StringUtil.bytesToHexString(emptyIpAddress));
            return emptyIpAddress;
        }

        SLogger.dbg(TAG, mSlotId,
                "getIpAddress, ipAddress: " + StringUtil.bytesToHexString(mIpAddress));
        return mIpAddress;
    }

    @Override
    public String toString() {
        return "mMsrpPathUri: " + mMsrpPathUri +
                ", MsrpPort: " + mMsrpPort +
                ", SetupType: " + mSetupType +
                ", TransportType: " + mTransportType +
                ", MsrpIpType: " + mMsrpIpType +
                ", IpAddress: " + Arrays.toString(mIpAddress) +
                ", CpimFromUri: " + mCpimFromUri +
                ", CpimToUri: " + mCpimToUri;
    }

    public String getCpimFromUri() {
        return mCpimFromUri;
    }
    public String getCpimToUri() {
        return mCpimToUri;
    }

    public void setMsrpPathUri(String msrpPathUri){
        mMsrpPathUri = msrpPathUri;
    }
    public void setMsrpPort(int port){
        mMsrpPort = port;
    }
    /**
     * Keeps the caller's array by reference, with no copy and no length check against the IP type.
     */
    public void setIpAddress(byte[] ipAddress){
        mIpAddress = ipAddress;
    }
    public void setCpimFromUri(String cpimFromUri){
        mCpimFromUri = cpimFromUri;
    }
    public void setCpimToUri(String cpimToUri){
        mCpimToUri = cpimToUri;
    }
    public void setTransportType(TransportType transportType){
        mTransportType = transportType;
    }
    public void setMsrpIpType(MsrpIpType msrpIpType){
        mMsrpIpType = msrpIpType;
    }
}
