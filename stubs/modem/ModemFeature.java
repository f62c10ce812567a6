package stubs.modem;

/**
 * Part of the stand-in modem (see StandInModem): one feature's answers. A feature writes a small
 * class of its own that registers a handler per request it needs answered, e.g.
 * <pre>
 * public class SipDelegateAnswers implements ModemFeature {
 *     public void addTo(StandInModem modem) {
 *         modem.answer(RilMessageId.RILC_REQ_AIMS_REGISTER_IND.getCode(), (request, answer) -> ...);
 *     }
 * }
 * </pre>
 * and is installed with StandInModem.install(new SipDelegateAnswers(), ...).
 */
public interface ModemFeature {
    void addTo(StandInModem modem);
}
