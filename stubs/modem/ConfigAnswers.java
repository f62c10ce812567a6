package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

/**
 * Part of the stand-in modem (see StandInModem): the IMS stack taking the configuration document
 * that device provisioning hands down (RIL RILC_REQ_AIMS_RCS_CONFIG_MANAGE, auto-configuration XML
 * data): the reply is the request's common frame and status 0 (taken).
 */
public class ConfigAnswers implements ModemFeature {
    private static final int TAKEN = 0;

    @Override
    public void addTo(StandInModem modem) {
        modem.answer(RilMessageId.RILC_REQ_AIMS_RCS_CONFIG_MANAGE.getCode(),
                RcsRsmId.SIT_RCS_REQ_AUTO_CONFIG_XML_DATA.getValue(),
                (request, answer) -> answer.reply(
                        new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build()));
    }
}
