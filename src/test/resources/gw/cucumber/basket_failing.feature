Feature: Basket with a wrong total

  Scenario: The total is off by one
    Given an empty basket
    When I add 2 items at 100 cents
    Then the basket holds 2 items for 201 cents
