package stubs.modem;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands for the USIM's AKA algorithm (MILENAGE, 3GPP TS 35.206) with one test subscriber key
 * (the public test set 1 of 3GPP TS 35.208, no real key). The stand-in modem answers the SIM
 * authentication with it (SimAuthAnswers); the BSF stand-in (stubs.bsf.BsfServer) makes its
 * challenges and checks the answers with the same key, as the home network would.
 */
public final class TestUsim {
    public static final byte[] K = hex("465b5ce8b199b49faa5f0a2ee238a6bc");
    public static final byte[] OPC = hex("cd63cb71954a9f4e48a5994e37a02baf");
    public static final byte[] AMF = hex("b9b9");

    /** RES, CK, IK of one authentication. */
    public static final class Answer {
        public final byte[] res;
        public final byte[] ck;
        public final byte[] ik;

        Answer(byte[] res, byte[] ck, byte[] ik) {
            this.res = res;
            this.ck = ck;
            this.ik = ik;
        }
    }

    private TestUsim() {
    }

    /** The network side: a fresh RAND and its AUTN for the sequence number, as RAND || AUTN. */
    public static byte[] challenge(long sqn) {
        byte[] rand = new byte[16];
        new SecureRandom().nextBytes(rand);
        byte[] sqnBytes = sqn(sqn);
        byte[] temp = temp(rand);
        byte[] mac = Arrays.copyOf(f1(temp, sqnBytes), 8);
        byte[] ak = Arrays.copyOf(out(temp, 0, 1), 6);
        byte[] autn = new byte[16];
        for (int i = 0; i < 6; i++) {
            autn[i] = (byte) (sqnBytes[i] ^ ak[i]);
        }
        System.arraycopy(AMF, 0, autn, 6, 2);
        System.arraycopy(mac, 0, autn, 8, 8);
        byte[] nonce = new byte[32];
        System.arraycopy(rand, 0, nonce, 0, 16);
        System.arraycopy(autn, 0, nonce, 16, 16);
        return nonce;
    }

    /**
     * The USIM side: checks AUTN against RAND and answers RES, CK, IK, or null when the network
     * is not authentic (wrong MAC).
     */
    public static Answer authenticate(byte[] rand, byte[] autn) {
        byte[] temp = temp(rand);
        byte[] out2 = out(temp, 0, 1);
        byte[] sqn = new byte[6];
        for (int i = 0; i < 6; i++) {
            sqn[i] = (byte) (autn[i] ^ out2[i]);
        }
        byte[] mac = Arrays.copyOf(f1(temp, sqn), 8);
        if (!Arrays.equals(mac, Arrays.copyOfRange(autn, 8, 16))) {
            return null;
        }
        return new Answer(Arrays.copyOfRange(out2, 8, 16), out(temp, 4, 2), out(temp, 8, 4));
    }

    static byte[] f1(byte[] temp, byte[] sqn) {
        byte[] in1 = new byte[16];
        for (int i = 0; i < 16; i++) {
            in1[i] = i % 8 < 6 ? sqn[i % 8] : AMF[i % 8 - 6];
        }
        byte[] x = new byte[16];
        byte[] rotated = rot(xor(in1, OPC), 8);
        for (int i = 0; i < 16; i++) {
            x[i] = (byte) (temp[i] ^ rotated[i]);
        }
        return xor(aes(x), OPC);
    }

    private static byte[] temp(byte[] rand) {
        return aes(xor(rand, OPC));
    }

    /** OUTn = E_K(rot(TEMP xor OPc, r) xor c) xor OPc, r given in bytes, c in the last byte. */
    private static byte[] out(byte[] temp, int rotBytes, int c) {
        byte[] x = rot(xor(temp, OPC), rotBytes);
        x[15] ^= (byte) c;
        return xor(aes(x), OPC);
    }

    private static byte[] rot(byte[] x, int bytes) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = x[(i + bytes) % 16];
        }
        return r;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    private static byte[] aes(byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(K, "AES"));
            return cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sqn(long sqn) {
        byte[] b = new byte[6];
        for (int i = 5; i >= 0; i--) {
            b[i] = (byte) sqn;
            sqn >>= 8;
        }
        return b;
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
