/*
 * Parses listing JSON with the same Retrofit converter that the app's emissary service uses, then
 * checks the Listing getters and formatting. The service is a JDK proxy from Retrofit.create. Its
 * invocation handler is an inner class that holds its enclosing Retrofit in the synthetic this$0
 * field, and that Retrofit supplies the response converter for getListing's result type. Before
 * each test DataManager gets a SystemInfo with CurrencyType USD, and the price strings below are
 * expected with a "$". One test reads a full listing; the other reads a sparse one, for the
 * fallbacks and nulls.
 */
package com.rentalio.flexmls.api.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.SystemInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Converter;
import retrofit2.Retrofit;

/** A listing of api/v1/listings/{id} read through the emissary service's own converter. */
@RunWith(RobolectricTestRunner.class)
public class ListingDeserializerTest {

    /**
     * This is set before every read, because the converter's output for prices is checked against
     * USD formatting.
     */
    @Before
    public void setUp() {
        FlexMlsApplication.getInstance().getDataManager().setSystemInfo(
                new Gson().fromJson("{'MlsId':'M1','Configuration':[{'CurrencyType':'USD'}]}", SystemInfo.class));
    }

    private Listing read(String listing) throws Exception {
        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // Retrofit.create backs the service with a Proxy, so its InvocationHandler is the object
        // holding the Retrofit that built it.
        InvocationHandler handler = Proxy.getInvocationHandler(service);
        java.lang.reflect.Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        // getListing's generic return type is parameterised; its first type argument is the
        // response type, so the converter chosen is the one the app would use for that call.
        Type type = ((ParameterizedType) FlexMlsService.class.getMethod("getListing", String.class, Map.class)
                .getGenericReturnType()).getActualTypeArguments()[0];
        Converter<ResponseBody, SparkResponse<Listing>> converter =
                ((Retrofit) outer.get(handler)).responseBodyConverter(type, new Annotation[0]);
        // Listings are written with single quotes, and replace turns every ' into ", so a test
        // value cannot contain an apostrophe. The text is wrapped in the D/Success/Results
        // envelope, and read returns the first result.
        String body = "{\"D\":{\"Success\":true,\"Results\":[" + listing.replace('\'', '"') + "]}}";
        return converter.convert(ResponseBody.create(MediaType.parse("application/json"), body))
                .getResponseData().getResults().get(0);
    }

    /**
     * Expected text is built from string resources, so the assertions follow the resource values
     * rather than fixed separators.
     */
    private static String s(int id) {
        return FlexMlsApplication.getInstance().getString(id);
    }

    @Test
    public void aFullListingFillsItsFieldsAndFormatsPriceAddressAndDetails() throws Exception {
        Listing l = read("{'Id':'L1','ResourceUri':'/v1/listings/L1','Permissions':{'Editable':true},"
                + "'CustomFields':[{'Main':[{'Lot':[{'Acres':'1'}]}]}],'StandardFields':{"
                + "'ListingId':'123456','MlsStatus':'Active',"
                + "'UnparsedFirstLineAddress':'123 Main St','City':'Mesa','StateOrProvince':'AZ','PostalCode':'85201',"
                + "'CurrentPrice':1234567,'ListPrice':1250000,'BedsTotal':3,'BathsTotal':2.50,'BuildingAreaTotal':1800,"
                + "'PrivateRemarks':'********','Latitude':33.41,'Longitude':'null','PhotosCount':'2','DocumentsCount':'1',"
                + "'Photos':[{'Uri300':'a300','Uri1024':'a1024'},{'Uri300':'b300'}],"
                + "'Documents':[{'Name':'Plan.pdf','Uri':'https://x/plan.pdf'}],"
                + "'OpenHouses':[{'Date':'05/21/2016','StartTime':'1:00 pm'}],"
                + "'Rooms':[{'Fields':[{'Type':'Bedroom'},{'Level':'Main'}]}],"
                + "'MajorChangeType':'Price Change','MajorChangeTimestamp':'2016-05-10T19:45:00Z'}}");

        assertEquals("L1", l.getId());
        assertEquals("/v1/listings/L1", l.getResourceUri());
        assertEquals(true, l.getPermissionsJson().get("Editable").getAsBoolean());
        // CustomFields arrives as an array holding one object. The getter returns that object,
        // whose Main array has one entry.
        assertEquals(1, l.getCustomFieldsJson().getAsJsonArray("Main").size());
        assertEquals("123 Main St", l.getAddressLineOne());
        String sp = s(R.string.separator_space);
        // City, a comma-space, state, a space, postal code, then a bullet and a number sign before
        // ListingId.
        assertEquals("Mesa" + s(R.string.separator_comma_space) + "AZ" + sp + "85201" + sp
                + s(R.string.filled_circle_bullet) + sp + s(R.string.number_sign) + "123456", l.getAddressLineTwo());
        // BathsTotal 2.50 is shown as "2.5" and 1800 as "1,800". Each item after the first is
        // preceded by three spaces.
        assertEquals("3" + sp + s(R.string.abbr_bedroom) + "   2.5" + sp + s(R.string.abbr_bath)
                + "   1,800" + sp + s(R.string.abbr_square_foot), l.getQuickDetails());
        // The price comes from CurrentPrice, not ListPrice. 1234567 gives "$1.23M" in short form
        // and "$1,234,567" in full.
        assertEquals("$1.23M", l.getPrice(false));
        assertEquals("$1,234,567", l.getPrice(true));
        assertEquals(1250000, l.getListPrice(), 0);
        assertEquals("Active", l.getStatus());
        // A remark made only of asterisks comes back empty.
        assertEquals("", l.getPrivateRemarks());
        assertEquals("33.41", l.getLatitude());
        // The string "null" for Longitude is read as no value and gives "", while the numeric
        // Latitude keeps its text.
        assertEquals("", l.getLongitude());
        // The counts arrive as strings and are read as ints.
        assertEquals(2, l.getPhotosCount());
        assertEquals(1, l.getDocumentsCount());
        assertEquals("a1024", l.getPhotosJson().get(0).getAsJsonObject().get("Uri1024").getAsString());
        assertEquals("Plan.pdf", l.getDocuments().get(0).getName());
        assertEquals("05/21/2016", l.getOpenHouses()[0].getDate());
        assertEquals("Main", l.getRooms()[0].getFields().get("Level"));
        assertEquals("Price Change", l.getMajorChangeType());
        // The UTC timestamp is turned into epoch milliseconds.
        assertEquals(1462909500000L, l.getMajorChangeTime());
    }

    @Test
    public void aSummaryListingFallsBackToTheLowPriceAndLeavesMissingPartsOut() throws Exception {
        Listing l = read("{'Id':'L2','ResourceUri':'/v1/listings/L2','StandardFields':{"
                + "'CurrentPrice':null,'ListPriceLow':300000,'ListPriceHigh':350000,'City':'Mesa','ListingId':'9',"
                + "'BathsTotal':'2.0','PostalCode':null}}");

        String sp = s(R.string.separator_space);
        // CurrentPrice is null, so the current price falls back to ListPriceLow: 300000. The short
        // form of that is "$300k".
        assertEquals(300000, l.getCurrentPrice(), 0);
        assertEquals("$300k", l.getPrice(false));
        // With no state and a null postal code, the comma and those parts are left out, and the
        // city is followed directly by the bullet and number.
        assertEquals("Mesa" + sp + s(R.string.filled_circle_bullet) + sp + s(R.string.number_sign) + "9", l.getAddressLineTwo());
        // BathsTotal "2.0" is shown as "2". Missing beds and area are dropped, but the three
        // leading spaces before the bath item stay.
        assertEquals("   2" + sp + s(R.string.abbr_bath), l.getQuickDetails());
        // Missing photos and custom fields give empty JSON containers, while missing documents,
        // open houses and rooms give null. Missing dates give 0.
        assertEquals(0, l.getPhotosJson().size());
        assertEquals(0, l.getCustomFieldsJson().size());
        assertNull(l.getDocuments());
        assertNull(l.getOpenHouses());
        assertNull(l.getRooms());
        assertEquals(0, l.getExpirationDate());
        assertEquals(0, l.getMajorChangeTime());
    }
}
