<#assign name = model.moduleName>
<#assign prefix = model.functionPrefix + name>
<#assign n = name?remove_beginning("ADC")>
/* ${name} driver, generated from its "Read analog channels" configuration. */
#include <xc.h>
#include "${name?lower_case}.h"

<#list model.initializers as initializer>
<#if initializer.comment?has_content>
/* ${initializer.comment} */
</#if>
void ${prefix}_${initializer.name}(void)
{
<#list initializer.registerValues as register, value>
    ${register} = ${value};
</#list>
<#if model.useInterrupt>
    IFS0bits.AD${n}IF = 0;
    IEC0bits.AD${n}IE = 1;
</#if>
}

</#list>
void ${prefix}_ChannelSelect(${name}_CHANNEL channel)
{
    AD${n}CHSbits.CH0SA = channel;
}

void ${prefix}_Start(void)
{
    AD${n}CON1bits.SAMP = 1;
}

void ${prefix}_Stop(void)
{
    AD${n}CON1bits.SAMP = 0;
}

bool ${prefix}_IsConversionComplete(void)
{
    return AD${n}CON1bits.DONE;
}

uint16_t ${prefix}_ConversionResultGet(void)
{
    return ADC${n}BUF0;
}
<#if model.useInterrupt>

void __attribute__((interrupt, no_auto_psv)) _ADC${n}Interrupt(void)
{
    IFS0bits.AD${n}IF = 0;
}
</#if>
