// Stand-in for the platform's base class of geocoding plugins: the public calls hand on to the plugin's own methods.
package gw.api.geocode;

import entity.Address;

import gw.api.contact.DrivingDirections;
import gw.plugin.geocode.GeocodePlugin;

import java.rmi.RemoteException;

import typekey.UnitOfDistance;

public abstract class AbstractGeocodePlugin implements GeocodePlugin {
  /** The best match of the address, geocoded. */
  public Address geocodeAddressBestMatch(Address address) throws RemoteException {
    return _geocodeAddressBestMatch(address);
  }

  public DrivingDirections getDrivingDirections(Address start, Address destination, UnitOfDistance unitOfDistance) throws RemoteException {
    return _getDrivingDirections(start, destination, unitOfDistance);
  }

  protected abstract Address _geocodeAddressBestMatch(Address address) throws RemoteException;

  protected abstract DrivingDirections _getDrivingDirections(Address start, Address destination, UnitOfDistance unitOfDistance)
      throws RemoteException;
}
