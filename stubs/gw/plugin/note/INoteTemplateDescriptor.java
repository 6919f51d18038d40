// Stand-in for the platform's description of a note template.
package gw.plugin.note;

import gw.plugin.ISimpleTemplateDescriptor;

public interface INoteTemplateDescriptor extends ISimpleTemplateDescriptor {
}
