// Stand-in for the platform's description of an email template.
package gw.plugin.email;

import gw.plugin.ISimpleTemplateDescriptor;

public interface IEmailTemplateDescriptor extends ISimpleTemplateDescriptor {
}
