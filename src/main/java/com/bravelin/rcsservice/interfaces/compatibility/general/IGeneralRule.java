/*
 * Declares the general compatibility rules: a settable Shannon RCS version, plus accessors for
 * user agents, contact URI resolution, bootstrapping headers, Lbo P-CSCF addresses and the HTTP
 * certificate and host-name checks.
 */
package com.bravelin.rcsservice.interfaces.compatibility.general;

import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

import java.util.Map;

public interface IGeneralRule extends IServiceRuleBase {

    boolean setShannonRcsVersion(String rcsVrsn);
    UserAgent getUserAgentBootstrappingFunction();
    UserAgent getUserAgentBase();
    String getShannonRcsVersion();
    String getRcsProfileVersion();
    IUriResolver getContactUriHolder();
    /**
     * The raw Map type means the compiler checks neither key nor value types.
     */
    Map getBootstrappingFunctionExtHeaders();
    String[] getLboPcscfAddress();
    String[] getLboPcscfAddressType();
    boolean isAllHttpCertificatesAllowed();
    boolean isAllHostNamesAllowed();
}
