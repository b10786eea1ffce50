/*
 * A bean content with six properties. Each setter stores its value and then calls registerProperty
 * with an upper-case column name, so every change marks its column. The BeanData is built once per
 * class from the class and its precomputed hash. Both the static findBeanData and the instance
 * retrieveBeanAttributeData return that same object, and every instance shares one logger.
 */
package com.caldazo.persist;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.util.BeanPersistentContent;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A sale, as a caller of the library writes a bean content: its properties
 * are the columns of its table, its attribute hash is precomputed when
 * found on the class path.
 */
public class Sale extends BeanPersistentContent {

    /**
     * Built once, when the class is initialised, and shared by all instances.
     */
    private static final BeanData data = buildBeanAttributeList(Sale.class, loadPrecomputedHash(Sale.class));
    private static final CTLogger category = LoggingManager.getLogger(Sale.class);

    private String shop;
    private Date sold;
    private int quantity;
    private long ticket;
    private double weight;
    private BigDecimal amount;

    public static BeanData findBeanData() {
        return data;
    }

    public BeanData retrieveBeanAttributeData() {
        return data;
    }

    public CTLogger getTraceAccess() {
        return category;
    }

    /**
     * Derived from shop alone, so a sale with a null shop hashes to 0 and sales from the same shop
     * share a hash.
     */
    public int hashCode() {
        return shop == null ? 0 : shop.hashCode();
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
        // Registers the column after the field is assigned; each of the six setters registers its
        // own column name in the same way.
        registerProperty("SHOP");
    }

    public Date getSold() {
        return sold;
    }

    public void setSold(Date sold) {
        this.sold = sold;
        registerProperty("SOLD");
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        registerProperty("QUANTITY");
    }

    public long getTicket() {
        return ticket;
    }

    public void setTicket(long ticket) {
        this.ticket = ticket;
        registerProperty("TICKET");
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
        registerProperty("WEIGHT");
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        registerProperty("AMOUNT");
    }
}
