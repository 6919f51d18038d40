package gw.cucumber.steps;

import io.cucumber.java.en.Given;
import io.cucumber.java.en.Then;
import io.cucumber.java.en.When;

import static org.junit.Assert.assertEquals;

/**
 * Java step definitions of the example features: a basket of items with prices in cents.
 */
public class BasketSteps {
  /**
   * "an empty basket" resets both fields, so a scenario doesn't depend on what an earlier one
   * left.
   */
  private int _total;
  private int _count;

  @Given("an empty basket")
  public void anEmptyBasket() {
    _total = 0;
    _count = 0;
  }

  @When("I add {int} items at {int} cents")
  public void iAddItems(int count, int cents) {
    _count += count;
    // Totals are int cents, so they wrap past Integer.MAX_VALUE (2147483647 cents).
    _total += count * cents;
  }

  @Then("the basket holds {int} items for {int} cents")
  public void theBasketHolds(int count, int cents) {
    assertEquals("items", count, _count);
    assertEquals("cents", cents, _total);
  }
}
