// Stand-in for the platform's driving directions between two addresses: totals, steps and map links.
package gw.api.contact;

import entity.Address;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import typekey.UnitOfDistance;

public class DrivingDirections {
  private final Address _start;
  private final Address _destination;
  private final UnitOfDistance _unitOfDistance;
  private final List<String> _elements = new ArrayList<String>();
  private final List<String> _mapURLs = new ArrayList<String>();
  private BigDecimal _totalDistance;
  private int _totalTime;

  private DrivingDirections(Address start, Address destination, UnitOfDistance unitOfDistance) {
    _start = start;
    _destination = destination;
    _unitOfDistance = unitOfDistance;
  }

  /** Empty directions from the start to the destination, distances in the unit. */
  public static DrivingDirections createPreparedDrivingDirections(Address start, Address destination, UnitOfDistance unitOfDistance) {
    return new DrivingDirections(start, destination, unitOfDistance);
  }

  public BigDecimal getTotalDistance() {
    return _totalDistance;
  }

  public void setTotalDistance(BigDecimal totalDistance) {
    _totalDistance = totalDistance;
  }

  /** The driving time in seconds. */
  public int getTotalTime() {
    return _totalTime;
  }

  public void setTotalTime(int totalTime) {
    _totalTime = totalTime;
  }

  /** Adds a step: its instruction, distance and time. */
  public void addNewElement(String description, Number distance, int time) {
    _elements.add(description + " (" + distance + " " + _unitOfDistance + ", " + time + " s)");
  }

  public List<String> getElements() {
    return _elements;
  }

  public void addNewMapURL(String url) {
    _mapURLs.add(url);
  }

  public List<String> getMapURLs() {
    return _mapURLs;
  }
}
