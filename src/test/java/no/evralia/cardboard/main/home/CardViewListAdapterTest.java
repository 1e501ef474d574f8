/*
 * Checks that CardViewListAdapter keeps one card per parking id, one per permit id and one per
 * product card type, and that clearDynamicContent keeps only the header card. Cards are added
 * through the addOrUpdate methods, then counts and list positions are read back, with the header
 * at position 0. findParkingConfig, removeProductShopCard and getListPosition show how cards are
 * looked up and ordered.
 */
package no.evralia.cardboard.main.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.home.config.ImageCardConfig;
import no.evralia.cardboard.main.home.config.PermitCardConfig;
import no.evralia.cardboard.main.home.config.ShopCardConfig;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductConfigFactory;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.product.permit.Permit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CardViewListAdapterTest {

    @Test
    public void oneCardPerParkingPermitAndProductTypeAndTheHeaderStays() {
        CardViewListAdapter adapter = new CardViewListAdapter();
        adapter.setHeaderCardConfig(new ImageCardConfig(R.drawable.ic_brand_logo_213dp));

        // P-1 is added twice and the permit and the shop card twice each, yet the count below is
        // 5: the header plus P-1, P-2, one permit and one shop card.
        adapter.addOrUpdateParking(parking("P-1", 600L));
        adapter.addOrUpdateParking(parking("P-2", null));
        Parking updated = parking("P-1", 300L);
        adapter.addOrUpdateParking(updated);
        adapter.addOrUpdatePermitCard(permitConfig("PERMIT-1"));
        adapter.addOrUpdatePermitCard(permitConfig("PERMIT-1"));
        adapter.addOrUpdateProductCard(new ShopCardConfig(null));
        adapter.addOrUpdateProductCard(new ShopCardConfig(null));
        assertEquals(5, adapter.getItemCount());
        // The second P-1 replaced the parking held by the first card rather than adding another
        // card.
        assertSame(updated, adapter.findParkingConfig("P-1").parking);
        // The ongoing parking comes first.
        assertEquals(1, adapter.getListPosition(new ParkingCardConfig(parking("P-2", null))));

        // Removes every card but the header, leaving a count of 1.
        adapter.clearDynamicContent();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void findParkingAndShopCardsAreFoundAndRemovedByTheirOwnType() {
        ProductConfigFactory factory = new ProductConfigFactory(RuntimeEnvironment.getApplication());
        CardViewListAdapter adapter = new CardViewListAdapter();
        adapter.setHeaderCardConfig(new ImageCardConfig(R.drawable.ic_brand_logo_213dp));
        // The find-parking card is added after the start-parking card, yet it is placed at
        // position 1 right after the header.
        adapter.addOrUpdateProductCard(factory.createStartParking(null));
        ProductCardConfig findParking = factory.createFindParkingFacility(null);
        adapter.addOrUpdateFindParkingFacilityCard(findParking);
        adapter.addOrUpdateProductCard(factory.createProductShop(null));
        assertEquals(1, adapter.getListPosition(findParking));
        // Header, start-parking, find-parking and shop make four cards.
        assertEquals(4, adapter.getItemCount());

        // Only the shop card goes. The start-parking card stays, now at position 2 behind the
        // header and the find-parking card.
        adapter.removeProductShopCard();
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getListPosition(factory.createStartParking(null)));
    }

    /**
     * A null secondsRemaining makes an ongoing parking with no set end.
     */
    private static Parking parking(String id, Long secondsRemaining) {
        Parking parking = new Parking(id, "EL12345", "3110");
        parking.setTotalSecondsRemaining(secondsRemaining);
        return parking;
    }

    private static PermitCardConfig permitConfig(String id) {
        PermitCardConfig config = new PermitCardConfig();
        config.permit = new Permit();
        config.permit.id = id;
        return config;
    }
}
