package com.caldazo.db.persist;

/**
 * A mapped class, as a caller of the library writes one.
 */
public class Account {
    private long id;
    private String owner;
    private long balance;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public long getBalance() { return balance; }
    public void setBalance(long balance) { this.balance = balance; }
}
