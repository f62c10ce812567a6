/*
 * Lookup table that maps each HttpAuthenticate.AuthenticateType ordinal to a fixed case number:
 * DIGEST_GBA 1, DIGEST_OTHER 2, BASIC 3, NONE 4.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.authentication.HttpAuthenticate;

class FtHttpProperties$1
{

    static final int $SwitchMap$com$shannon$rcsservice$authentication$HttpAuthenticate$AuthenticateType[];

    static 
    {
        // Sized by the enum's current value count, so every ordinal indexes within bounds and any
        // constant not listed below keeps slot value 0.
        $SwitchMap$com$shannon$rcsservice$authentication$HttpAuthenticate$AuthenticateType = new int[HttpAuthenticate.AuthenticateType.values().length];
        // Each assignment has its own try, so a constant missing from the enum at run time throws
        // a NoSuchFieldError that is ignored, and the remaining entries are still filled.
        try
        {
            $SwitchMap$com$shannon$rcsservice$authentication$HttpAuthenticate$AuthenticateType[HttpAuthenticate.AuthenticateType.DIGEST_GBA.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$shannon$rcsservice$authentication$HttpAuthenticate$AuthenticateType[HttpAuthenticate.AuthenticateType.DIGEST_OTHER.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$shannon$rcsservice$authentication$HttpAuthenticate$AuthenticateType[HttpAuthenticate.AuthenticateType.BASIC.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$shannon$rcsservice$authentication$HttpAuthenticate$AuthenticateType[HttpAuthenticate.AuthenticateType.NONE.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) { }
    }
}
