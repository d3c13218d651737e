/*
 * Holds one coin package: a coin count and a price, plus an optional currency, display name, logo
 * id and checked flag, each readable and writable through paired accessors.
 */
package com.evromex.model;

/**
 * A simple model class that represents a single coin package.
 */
public class Coin {
  private int numberOfCoins;
  private double price;
  private String currency;
  private String name;
  private boolean checked;
  private int logo;

  public Coin(int numberOfCoins, double price) {
    this.numberOfCoins = numberOfCoins;
    this.price = price;
  }
  /**
   * The isBest argument becomes the initial checked state, so a package can start preselected.
   */
  public Coin(int numberOfCoins, double price, boolean isBest) {
    this.numberOfCoins = numberOfCoins;
    this.price = price;
    this.checked = isBest;
  }
  public Coin(int numberOfCoins, double price, String currency) {
    this.numberOfCoins = numberOfCoins;
    this.price = price;
    this.currency = currency;
  }

  /**
   * Fields a constructor does not set keep Java defaults: null strings, a logo of 0 and checked
   * false.
   */
  public Coin(int numberOfCoins, double price, String currency, String name, int logo) {
    this.numberOfCoins = numberOfCoins;
    this.price = price;
    this.currency = currency;
    this.name = name;
    this.logo = logo;
  }

  public int getLogo() {
    return logo;
  }

  public void setLogo(int logo) {
    this.logo = logo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public int getNumberOfCoins() {
    return numberOfCoins;
  }

  public void setNumberOfCoins(int numberOfCoins) {
    this.numberOfCoins = numberOfCoins;
  }

  public double getPrice() {
    return price;
  }

  /**
   * Accepts an int that widens to the stored double, so 5 is kept as 5.0.
   */
  public void setPrice(int price) {
    this.price = price;
  }
}
