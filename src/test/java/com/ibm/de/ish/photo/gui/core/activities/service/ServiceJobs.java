package com.ibm.de.ish.photo.gui.core.activities.service;

import com.ibm.de.ish.photo.gui.core.R;

import java.util.List;

import apphost.AppHost;

/** What the service job tests share: a new install registered and on the Services screen. Not a test. */
final class ServiceJobs {

    static final String REFUSED = "Bitte füllen Sie alle Pflichtfelder korrekt aus.";

    static AppHost services() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        host.click(R.id.main_service_btn);
        host.runUntilScreen(ServiceActv.class, 10_000);
        return host;
    }

    static void sendAddress(AppHost host, String postcode) {
        host.clickListItem(R.id.lv_service, "Adresse ändern");
        host.runUntilScreen(ChangeAddressActv.class, 10_000);
        host.type(R.id.change_address_name, "Erika Muster");
        host.type(R.id.change_address_street_number, "Hauptstr. 5");
        host.type(R.id.change_address_plz, postcode);
        host.type(R.id.change_address_ort, "Stuttgart");
        host.click(R.id.send_btn);
    }

    /** The last submission or key-value request the stub received, as it read it. */
    static String last() throws Exception {
        List<String> received = AppHost.server().receivedRequests();
        return received.get(received.size() - 1);
    }
}
