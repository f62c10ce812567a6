/*
 * Decodes the modem's unsolicited SIP configuration indication into fields and turns them into an
 * Android SipDelegateConfiguration.Builder. update first asks generateRilIndFrame for the expected
 * layout and has updateAll fill it from the buffer. It then takes values from one iterator in
 * declaration order, so the handle calls must mirror the addPayload sequence one for one.
 * convertValuesToSipDelegateConfiguration only reads the fields, so update has to run before it
 * for the builder to hold real values. getIpAddressString and getSocketAddr turn the raw address
 * bytes plus ports into socket addresses for the builder.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.content.Context;
import android.net.InetAddresses;
import android.net.Uri;
import android.telephony.ims.SipDelegateConfiguration;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

public class RilIndSipConfig extends RilIndDelegateBase {
    /**
     * Port value handed to IpSecConfiguration when the indication marks that port as unset.
     */
    private static final int INVALID = -1;
    /**
     * Largest value a 2-byte port field can carry, treated as "no port"; for example a received
     * IPsec port of 65535 is passed on as INVALID (-1).
     */
    private static final int INVALID_HEX = 0xFFFF;

    protected int mVersion;
    /**
     * Flag fields in this block count as enabled only when equal to 1; any other value, including
     * the Integer.MIN_VALUE default, means disabled.
     */
    protected int mIsCompactFormEnabled;
    protected int mIsKeepAliveEnabled;
    protected int mMtuSize;
    protected int mSipTransportType;
    protected String mPublicUserIdStr;
    protected String mPrivateUserIdStr;
    protected String mHomeDomainStr;
    protected int mIpTypeLocal;
    /**
     * Raw 16-byte address field; for IPv4 only its first 4 bytes are used when converting.
     */
    protected byte[] mIpAddressLocal;
    protected int mLocalPort;
    protected byte[] mIpAddressServer;
    protected int mRemotePort;
    /**
     * Gates whether mIpAddressNat and mLocalPortNat are applied to the builder.
     */
    protected int mIsNatEnabled;
    protected byte[] mIpAddressNat;
    protected int mLocalPortNat;
    /**
     * Gates whether mPublicGruuStr is parsed into a URI.
     */
    protected int mIsGruuEnabled;
    protected String mPublicGruuStr;
    /**
     * Gates whether the six IPsec ports and mSecVerifyStr become an IpSecConfiguration.
     */
    protected int mIsIpsecEnabled;
    protected int mIpsecPortUeTx;
    protected int mIpsecPortUeRx;
    protected int mIpsecPortOldUe;
    protected int mIpsecPortServerTx;
    protected int mIpsecPortServerRx;
    protected int mIpsecPortOldServer;
    protected String mAuthHdrStr;
    protected String mNonceStr;
    protected String mRouteStr;
    protected String mSecVerifyStr;
    protected String mPathHdrStr;
    protected String mPaniStr;
    protected String mPlaniStr;
    protected String mPAssocUriStr;
    protected String mUserString;
    protected String mUserAgent;
    protected String mCniStr;

    /**
     * Binds this indication to its modem message id and its internal indication id so incoming
     * frames of that type are routed here.
     */
    public RilIndSipConfig(Context pContext, int pSlotId) {
        super(pContext, pSlotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_SIP_CONFIG;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_SIP_CONFIG;
    }

    /**
     * Describes the body layout as an ordered list of named entries with their size, mode, default
     * and data type. Integer entries default to Integer.MIN_VALUE and strings default to "". The
     * three address entries use the current field value as the default, which is null before the
     * first update. Any change here needs the matching change in update.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet lFormatSet;
        lFormatSet = new RilPayloadFormatSet(mSlotId);

        // The common header entries go first so that rilCommonFrameUpdate can consume them before
        // the body fields are read.
        generateRilCommonFrame(lFormatSet);

        lFormatSet.addPayload(
                "mVersion", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIsCompactFormEnabled", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIsKeepAliveEnabled", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mMtuSize", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mSipTransportType", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mPublicUserIdStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mPrivateUserIdStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mHomeDomainStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mIpTypeLocal", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        // Sixteen bytes is enough for an IPv6 address; an IPv4 address is carried in the leading
        // four bytes.
        lFormatSet.addPayload(
                "mIpAddressLocal", 16, PayloadMode.FIXED, mIpAddressLocal, DataType.BYTE_ARRAY);
        lFormatSet.addPayload(
                "mLocalPort", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpAddressServer", 16, PayloadMode.FIXED, mIpAddressServer, DataType.BYTE_ARRAY);
        lFormatSet.addPayload(
                "mRemotePort", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIsNatEnabled", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpAddressNat", 16, PayloadMode.FIXED, mIpAddressNat, DataType.BYTE_ARRAY);
        lFormatSet.addPayload(
                "mLocalPortNat", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIsGruuEnabled", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mPublicGruuStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mIsIpsecEnabled", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpsecPortUeTx", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpsecPortUeRx", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpsecPortOldUe", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpsecPortServerTx", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpsecPortServerRx", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mIpsecPortOldServer", 2, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mAuthHdrStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mNonceStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mRouteStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mSecVerifyStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mPathHdrStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mPaniStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mPlaniStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mPAssocUriStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mUserString", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mUserAgent", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mCniStr", 2, PayloadMode.VARIABLE, "", DataType.STRING);

        return lFormatSet;
    }

    @Override
    public void update(byte[] pBuffer, int pBufferLen) {
        DataRcsReader lDataRcsReader;
        Iterator lIter;
        HashSet lRilConvFormatSet;

        lDataRcsReader = new DataRcsReader(mSlotId, pBuffer, 0, pBufferLen);
        mUnsolRilIndFormatSet = generateRilIndFrame();
        lRilConvFormatSet = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(lDataRcsReader, lRilConvFormatSet);

        lIter = rilCommonFrameUpdate(lRilConvFormatSet.iterator());

        // From here on each call takes the next entry, so this order must match the addPayload
        // order exactly or values land in the wrong fields.
        mVersion = handleIntegerTypeUpdate(lIter);
        mIsCompactFormEnabled = handleIntegerTypeUpdate(lIter);
        mIsKeepAliveEnabled = handleIntegerTypeUpdate(lIter);
        mMtuSize = handleIntegerTypeUpdate(lIter);
        mSipTransportType = handleIntegerTypeUpdate(lIter);
        mPublicUserIdStr = handleStringTypeUpdate(lIter);
        mPrivateUserIdStr = handleStringTypeUpdate(lIter);
        mHomeDomainStr = handleStringTypeUpdate(lIter);
        mIpTypeLocal = handleIntegerTypeUpdate(lIter);
        mIpAddressLocal = handleByteArrayTypeUpdate(lIter);
        mLocalPort = handleIntegerTypeUpdate(lIter);
        mIpAddressServer = handleByteArrayTypeUpdate(lIter);
        mRemotePort = handleIntegerTypeUpdate(lIter);
        mIsNatEnabled = handleIntegerTypeUpdate(lIter);
        mIpAddressNat = handleByteArrayTypeUpdate(lIter);
        mLocalPortNat = handleIntegerTypeUpdate(lIter);
        mIsGruuEnabled = handleIntegerTypeUpdate(lIter);
        mPublicGruuStr = handleStringTypeUpdate(lIter);
        mIsIpsecEnabled = handleIntegerTypeUpdate(lIter);
        mIpsecPortUeTx = handleIntegerTypeUpdate(lIter);
        mIpsecPortUeRx = handleIntegerTypeUpdate(lIter);
        mIpsecPortOldUe = handleIntegerTypeUpdate(lIter);
        mIpsecPortServerTx = handleIntegerTypeUpdate(lIter);
        mIpsecPortServerRx = handleIntegerTypeUpdate(lIter);
        mIpsecPortOldServer = handleIntegerTypeUpdate(lIter);
        mAuthHdrStr = handleStringTypeUpdate(lIter);
        mNonceStr = handleStringTypeUpdate(lIter);
        mRouteStr = handleStringTypeUpdate(lIter);
        mSecVerifyStr = handleStringTypeUpdate(lIter);
        mPathHdrStr = handleStringTypeUpdate(lIter);
        mPaniStr = handleStringTypeUpdate(lIter);
        mPlaniStr = handleStringTypeUpdate(lIter);
        mPAssocUriStr = handleStringTypeUpdate(lIter);
        mUserString = handleStringTypeUpdate(lIter);
        mUserAgent = handleStringTypeUpdate(lIter);
        mCniStr = handleStringTypeUpdate(lIter);
    }

    /**
     * Builds the platform configuration from the last decoded values. The local IP type is also
     * applied to the server and NAT addresses.
     */
    public SipDelegateConfiguration.Builder convertValuesToSipDelegateConfiguration() {
        IpConfigType lIpConfigType = IpConfigType.getEnum(mIpTypeLocal);

        // Only the UDP value maps to 0; every other transport code, including an unset one, maps
        // to 1. These match SipDelegateConfiguration's UDP and TCP transport constants.
        int lTransportType =
                (mSipTransportType == SipTransportType.UDP.getValue())
                        ? 0
                        : 1;

        // The builder needs the version, transport type, local address and server address up
        // front; both addresses are rebuilt from raw bytes plus their ports.
        SipDelegateConfiguration.Builder lBuilder =
                new SipDelegateConfiguration.Builder(
                        mVersion,
                        lTransportType,
                        getSocketAddr(getIpAddressString(lIpConfigType, mIpAddressLocal), mLocalPort),
                        getSocketAddr(getIpAddressString(lIpConfigType, mIpAddressServer), mRemotePort));

        // The MTU field is passed on as the maximum UDP payload size. The strings are handed over
        // as received, so unset ones arrive as whatever handleStringTypeUpdate returned.
        lBuilder.setSipCompactFormEnabled(mIsCompactFormEnabled == 1)
                .setSipKeepaliveEnabled(mIsKeepAliveEnabled == 1)
                .setMaxUdpPayloadSizeBytes(mMtuSize)
                .setPublicUserIdentifier(mPublicUserIdStr)
                .setPrivateUserIdentifier(mPrivateUserIdStr)
                .setHomeDomain(mHomeDomainStr)
                .setSipAuthenticationHeader(mAuthHdrStr)
                .setSipAuthenticationNonce(mNonceStr)
                .setSipServiceRouteHeader(mRouteStr)
                .setSipPathHeader(mPathHdrStr)
                .setSipUserAgentHeader(mUserAgent)
                .setSipContactUserParameter(mUserString)
                .setSipPaniHeader(mPaniStr)
                .setSipPlaniHeader(mPlaniStr)
                .setSipCniHeader(mCniStr)
                .setSipAssociatedUriHeader(mPAssocUriStr);

        // The GRUU is set only when its flag is 1, the string is non-null and it does not contain
        // the text "null". A received value of "null" is therefore skipped rather than parsed into
        // a bogus URI.
        if (mIsGruuEnabled == 1 && mPublicGruuStr != null && !mPublicGruuStr.contains("null")) {
            lBuilder.setPublicGruuUri(Uri.parse(mPublicGruuStr));
        }

        // Each IPsec port equal to 0xFFFF becomes -1; for example, UE Tx 5060 with server Rx 65535
        // yields 5060 and -1. The Security-Verify string is passed along unchanged.
        if (mIsIpsecEnabled == 1) {
            lBuilder.setIpSecConfiguration(new SipDelegateConfiguration.IpSecConfiguration(
                    (mIpsecPortUeTx == INVALID_HEX) ? INVALID : mIpsecPortUeTx,
                    (mIpsecPortUeRx == INVALID_HEX) ? INVALID : mIpsecPortUeRx,
                    (mIpsecPortOldUe == INVALID_HEX) ? INVALID : mIpsecPortOldUe,
                    (mIpsecPortServerTx == INVALID_HEX) ? INVALID : mIpsecPortServerTx,
                    (mIpsecPortServerRx == INVALID_HEX) ? INVALID : mIpsecPortServerRx,
                    (mIpsecPortOldServer == INVALID_HEX) ? INVALID : mIpsecPortOldServer,
                    mSecVerifyStr));
        }

        // The NAT socket address uses the same local IP type and the NAT-side port.
        if (mIsNatEnabled == 1) {
            lBuilder.setNatSocketAddress(
                    getSocketAddr(getIpAddressString(lIpConfigType, mIpAddressNat), mLocalPortNat));
        }
        return lBuilder;
    }

    /**
     * Turns the raw address field into a textual address. For IPv4 it copies just the first 4 of
     * the 16 bytes. Otherwise the whole array goes to getByAddress, which accepts only 4- or
     * 16-byte arrays. On UnknownHostException, which getByAddress throws for an illegal length, it
     * logs and returns null.
     */
    String getIpAddressString(IpConfigType pIpType, byte[] pIpAddress) {
        String lAddr = null;

        try {
            if (IpConfigType.IPV4 == pIpType) {
                byte[] lNewByteArray = new byte[4];
                System.arraycopy(pIpAddress, 0, lNewByteArray, 0, lNewByteArray.length);
                lAddr = InetAddress.getByAddress(lNewByteArray).getHostAddress();
            } else {
                lAddr = InetAddress.getByAddress(pIpAddress).getHostAddress();
            }
        } catch (UnknownHostException e) {
            SLogger.dbg("[NETW]", mSlotId, "getIpAddressString, UnknownHostException: " + e);
        }

        return lAddr;
    }

    /**
     * parseNumericAddress parses only a literal address and does no DNS lookup, so this never
     * touches the network.
     */
    private InetSocketAddress getSocketAddr(String pAddress, int pPort) {
        return new InetSocketAddress(InetAddresses.parseNumericAddress(pAddress), pPort);
    }
}
