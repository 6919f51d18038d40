// Stand-in for the platform's description of a text template (email or note): name, file, subject and body.
package gw.plugin;

public interface ISimpleTemplateDescriptor {
  String getName();

  String getFilename();

  String getSubject();

  String getBody();
}
