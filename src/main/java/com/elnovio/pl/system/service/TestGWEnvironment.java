package com.elnovio.pl.system.service;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class TestGWEnvironment implements GWEnvironmentInternal {

  public static final String COMMA_SEPARATED_WITH_WHITESPACE = "\\s*,\\s*";
  private final GWEnvironment _originalEnvironment = new GWEnvironmentImpl();
  private final String _env;
  private final String _serverId;
  private final Set<String> _serverRoles;

  public TestGWEnvironment(String env, String serverId) {
    this( env, serverId, null );
  }

  public TestGWEnvironment(String env, String serverId, Set<String> roles) {
    Optional<GWEnvironment> gwEnv = Optional.ofNullable( PLDependencies.getEnvironment() );
    // Null stays null; otherwise trimmed and lower-cased, e.g. " Dev " becomes "dev".
    _env = Optional.ofNullable( env ).map( e -> e.trim().toLowerCase() ).orElse( null );
    if( serverId == null ) {
      // Without an id, falls back to the current environment's server id, or "TESTSERVER" when no
      // environment is set.
      _serverId = gwEnv.map( GWEnvironment::getServerId ).orElse( "TESTSERVER" );
    }
    else {
      // A leading "#" marks a role in matches, so a server id must not begin with it.
      if( serverId.startsWith( "#" ) ) {
        throw new IllegalArgumentException("ServerId should not start with '#', " +
          "that indicates a server role");
      }
      _serverId = serverId.trim().toLowerCase();
    }
    // Roles are normalized the same way matchesServer normalizes input: " #Batch" becomes "batch".
    // Null means no roles were given.
    _serverRoles = Optional.ofNullable( roles )
      .map( s -> ImmutableSet.copyOf( s.stream() // convert role lists to consumable roles
        .map( r -> r.trim().toLowerCase() )
        .map( r -> r.startsWith( "#" ) ? r.substring( 1 ) : r )
        .collect(Collectors.toSet()) )
      ).orElse( null );
  }

  public static GWEnvironment  create(String env, String serverId, String... roles) {
    // Always passes a non-null set, so an empty roles array yields an empty role set, not all
    // roles.
    return new TestGWEnvironment( env, serverId, ImmutableSet.copyOf( roles ));
  }

  @Override
  public String getEnv() {
    return _env;
  }

  @Override
  public String getServerId() {
    return _serverId;
  }

  @Override
  public String getShardId() {
    return _originalEnvironment.getShardId();
  }

  @Override
  public Set<String> getAllRoles() {
    // get all roles as defined by config
    return _originalEnvironment.getAllRoles();
  }

  public boolean matches( String serverId, String env ) {
    return matchesServer( serverId ) && matchesEnv( env );
  }

  private boolean matchesServer( String server ) {
    // An empty or null selector matches any server.
    if( StringUtils.isEmpty(server) ) {
      return true;
    }
    String serverInLowerCase = server.trim().toLowerCase();
    if (serverInLowerCase.startsWith("#")) {
      String roleToMatch = serverInLowerCase.substring(1);
      // "#ui" matches when "ui" is among getServerRoles(), which may be all roles.
      return getServerRoles().contains(roleToMatch);
    } else {
      return serverInLowerCase.equals(_serverId);
    }
  }

  public boolean matchesEnv( String env ) {
    if( StringUtils.isEmpty( env ) ) {
      return true;
    }

    // "dev, test" splits into "dev" and "test"; a match is case-insensitive.
    String[] tokens = env.split( COMMA_SEPARATED_WITH_WHITESPACE );
    for( String token : tokens ) {
      // With a null _env, no token matches, so only an empty env returns true.
      if( token.equalsIgnoreCase( _env ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the roles that this test server is assigned to.  If there are user-specified roles, then those
   * are returned.  Otherwise if no roles are specified, then all roles are returned.  This behavior allows
   * tests to easily simulate that a process (server) is running with all roles, but it can also be used to
   * simulate that there are multiple servers in a cluster with distinct roles.
   */
  @Override
  public Set<String> getServerRoles() {
    if (_serverRoles != null) {
      return _serverRoles;
    }
    return getAllRoles();
  }

  @Override
  public void initializeServerIdNoRolesSysProperty() {
    // nothing because we are test harness
  }

  @Override
  public String toString() {
    return "[server_id=" + getServerId() + ", env=" + getEnv() + ", roles=" + getServerRoles() + "]";
  }
}
