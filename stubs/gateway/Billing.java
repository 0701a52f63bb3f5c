/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: a plain billing stand-in. Offers come from offers.txt; no payment can be
 * taken, so an account only counts as paid when a test calls GatewayServer.markPaid.
 *
 * Layouts (framework/subscription/SubscriptionManager.java):
 *   in  19 {n, gateway ids..., target gateway id}  21 {offerId}  22 {offerId[, comment]}
 *   out 20 {title, total, "", n, {offerId, group name, group id, title, description, terms,
 *          terms url, state 0 unsubscribed/2 subscribed, expiry ms, can subscribe, can unsubscribe}*}
 *       23 {offerId, title, state (0 unsubscribed, 2 subscribed, 3 error), message}
 */
package gateway;

import gateway.Accounts.Account;
import gateway.Sessions.CoreSession;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Billing {
    private final String title;
    private final List<DataFile.Section> offers = new ArrayList<>();
    private final Accounts accounts;

    Billing(Path dir, Accounts accounts) throws IOException {
        this.accounts = accounts;
        List<DataFile.Section> sections = DataFile.sections(dir, "offers.txt");
        title = sections.get(0).get("title", "Offers");
        offers.addAll(sections.subList(1, sections.size()));
    }

    /** Commands 19, 21, 22 of a core session; the account is the one that last tried to sign in. */
    void handle(CoreSession core, Mimmp.Command c) {
        Account a = accounts.get(core.lastLogin);
        boolean paid = a != null && a.paid;
        if (c.command() == 19) {
            List<Object> p = new ArrayList<>(List.of(title, offers.size(), "", offers.size()));
            for (DataFile.Section o : offers) {
                p.addAll(List.of(Mimmp.parseInt(o.name()), o.get("group", ""), o.getInt("group_id", 0),
                        o.get("title", ""), o.get("description", ""), o.get("tou", ""), o.get("tou_url", ""),
                        paid ? 2 : 0, System.currentTimeMillis() + o.getLong("expires_in_ms", 0),
                        o.getInt("can_subscribe", 1), o.getInt("can_unsubscribe", 1)));
            }
            core.queue(false, 0, 20, p.toArray());
            return;
        }
        DataFile.Section o = offers.stream().filter(x -> x.name().equals(c.str(0).trim())).findFirst().orElse(null);
        String offerTitle = o == null ? "" : o.get("title", "");
        if (c.command() == 21) {
            core.queue(false, 0, 23, c.num(0), offerTitle, paid ? 2 : 3,
                    paid ? "Already subscribed" : "Payment can't be taken by this stand-in; nothing was subscribed");
        } else if (c.command() == 22) {
            if (a != null) {
                a.paid = false;
            }
            core.queue(false, 0, 23, c.num(0), offerTitle, 0, "Unsubscribed");
        }
    }
}
