// Stand-in for the BidMachine SDK's auction result: the winning price (set by a test with setNextPrice, 0 otherwise), demand source and seat.
package io.bidmachine.models;

public class AuctionResult {

    private static double nextPrice = 0;

    /** For tests and the start: the price the next requests win at. */
    public static void setNextPrice(double price) {
        nextPrice = price;
    }

    private final double price = nextPrice;

    public double getPrice() {
        return price;
    }

    public String getDemandSource() {
        return "stand-in";
    }

    public String getSeat() {
        return "";
    }
}
