<#assign name = model.moduleName>
<#assign prefix = model.functionPrefix + name>
/* ${name} driver, generated from its "Read analog channels" configuration. */
#ifndef _${name}_H
#define _${name}_H

#include <stdbool.h>
#include <stdint.h>

/* The ${name} channels, each with its CH0SA select value */
typedef enum {
<#list model.allChannels as channel>
    ${channel.customName} = ${channel.selectValue?c}<#sep>,</#sep>
</#list>
} ${name}_CHANNEL;

<#list model.initializers as initializer>
void ${prefix}_${initializer.name}(void);
</#list>
void ${prefix}_ChannelSelect(${name}_CHANNEL channel);
void ${prefix}_Start(void);
void ${prefix}_Stop(void);
bool ${prefix}_IsConversionComplete(void);
uint16_t ${prefix}_ConversionResultGet(void);

#endif
