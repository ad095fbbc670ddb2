package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Utility class that contains general methods needed throughout the SDK.
 */
public class BluePostBoxSdkUtils {

    /**
     * Generates application identifier.
     * 
     * @return application identifier
     */
    public static String generateAppId() {
        // A random UUID is created on every call, so the value only stays stable if the caller
        // stores it, as SharedPreferencesUtil.init does.
        UUID uuId = UUID.randomUUID();

        return uuId.toString();
    }

    /**
     * Method to create a clone of a list of Language objects.
     * 
     * @param input list of languages to be cloned
     * @return list of cloned languages, null if input is null
     */
    public static List<Language> getLanguagesListClose(List<Language> input) {
        List<Language> output = null;

        if (input != null) {
            // A null input returns null and an empty input returns an empty list. The capacity
            // matches the input, so the copy never has to grow.
            output = new ArrayList<Language>(input.size());

            for (Language language : input) {
                // Each element is cloned, so changes to the returned objects don't reach the
                // originals. A null element throws here.
                output.add(language.clone());
            }
        }

        return output;
    }

    /**
     * Method to create a clone of a list of Provider objects.
     * 
     * @param input list of providers to be cloned
     * @return list of cloned providers, null if input is null
     */
    public static List<Provider> getProvidersListClone(List<Provider> input) {
        List<Provider> output = null;

        if (input != null) {
            output = new ArrayList<Provider>(input.size());

            for (Provider provider : input) {
                // Each element is cloned as for languages. A null element throws here.
                output.add(provider.clone());
            }
        }

        return output;
    }
}
