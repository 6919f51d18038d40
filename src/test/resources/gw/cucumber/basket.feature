Feature: Basket

  Scenario: One kind of item
    Given an empty basket
    When I add 3 items at 250 cents
    Then the basket holds 3 items for 750 cents

  Scenario: Two kinds of item
    Given an empty basket
    When I add 2 items at 100 cents
    And I add 1 items at 45 cents
    Then the basket holds 3 items for 245 cents
