/*
 * Exercises property access for composite and translated types, both directly and through a full
 * store and read. Price splits across an AMOUNT column and a currency column and translates the
 * latter to a Currency. The first test sets and gets a composite value through a subclass that
 * only inherits the resolver interfaces. The second inserts a Parcel, commits, reads it back by
 * its generated id and expects the same amount and the same enum constants.
 */
package com.caldazo.db.persist.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.caldazo.db.jdbc.type.custom.TranslationClassResolver;
import com.caldazo.db.persist.config.Configuration;
import com.caldazo.db.persist.session.persistent.PersistentSession;
import com.caldazo.transaction.common.Transaction;
import com.caldazo.util.CompositeTypeResolver;
import org.junit.Test;

public class PropertyAccessTest {

    public enum Currency { EUR, USD }

    public enum Status { PACKED, SHIPPED }

    /** A price over two columns; its currency column translates to a Currency. */
    public static class Price implements CompositeTypeResolver, TranslationClassResolver {
        long amount;
        Currency currency;

        /**
         * Gives Currency for any column, so every translated column of a Price is read as a
         * Currency.
         */
        public static Class getClassFromDbField(String column) {
            return Currency.class;
        }

        public Object getComponentValue(String column) {
            // AMOUNT gives the boxed long; any other column name gives the currency.
            return column.equals("AMOUNT") ? (Object) amount : currency;
        }

        public void setComponentValue(String column, Object value) {
            if (column.equals("AMOUNT")) {
                // Taking a Number lets the column value be any numeric type, such as Long 7L or
                // Integer 7.
                amount = ((Number) value).longValue();
            } else {
                currency = (Currency) value;
            }
        }
    }

    /** A mapped class with a composite price and a status in a TRANSLATED column. */
    public static class Parcel {
        private long id;
        private Price price;
        private Status status;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public Price getPrice() { return price; }
        public void setPrice(Price price) { this.price = price; }
        public Status getStatus() { return status; }
        public void setStatus(Status status) { this.status = status; }
    }

    /** A class whose price type inherits the resolver interface from Price. */
    public static class Offer {
        private SalePrice price;

        public SalePrice getPrice() { return price; }
        public void setPrice(SalePrice price) { this.price = price; }
    }

    /**
     * Declares nothing itself; it is composite only through what Price implements.
     */
    public static class SalePrice extends Price {
    }

    @Test
    public void aTypeThatInheritsTheResolverIsComposite() throws Exception {
        Offer offer = new Offer();
        // Offer's price starts null, yet the test expects amount 7 afterwards, so the setter must
        // create a SalePrice before setting its AMOUNT component.
        PropertyAccessor.getSetterOrNull(Offer.class, "price").set(offer, "AMOUNT", 7L);
        assertEquals(7, offer.getPrice().amount);
        // The getter reads back the component, which getComponentValue returns as the boxed Long
        // 7.
        assertEquals(7L, PropertyAccessor.getGetterOrNull(Offer.class, "price").get(offer, "AMOUNT"));
    }

    @Test
    public void compositeAndTranslatedPropertiesAreStoredAndReadBack() throws Exception {
        PersistentSession session = new Configuration("db/parcel.xml", "db/parcel-mapping.xml").buildPersistentSessionFactory().makeSession();
        Transaction tx = session.beginTransaction();
        Parcel parcel = new Parcel();
        parcel.setPrice(new Price());
        parcel.getPrice().amount = 1250;
        parcel.getPrice().currency = Currency.USD;
        parcel.setStatus(Status.SHIPPED);
        session.insert(parcel);
        tx.commit();

        // Read after the commit, so the values come from the stored row rather than from the
        // inserted object.
        Parcel read = (Parcel) session.get(Parcel.class, parcel.getId());
        assertEquals(1250, read.getPrice().amount);
        // assertSame holds because the currency column is translated back to the same enum
        // constant, not to a copy or a string.
        assertSame(Currency.USD, read.getPrice().currency);
        assertSame(Status.SHIPPED, read.getStatus());
        session.close();
    }
}
